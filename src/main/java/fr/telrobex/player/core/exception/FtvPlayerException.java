/*
 * An exception that carries one FtvPlayerError plus an ordered array of extra detail strings. Its
 * message is the error's user text formatted with the caller's arguments. getErrorDetails and
 * getErrorStackTrace build log text, and canRetry returns the error's retry flag. The constructor
 * that takes a cause adds each non-empty message along the cause chain to the details, without
 * repeats.
 */
package fr.telrobex.player.core.exception;

import fr.telrobex.player.core.error.FtvPlayerError;
import fr.telrobex.player.util.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashSet;

public class FtvPlayerException extends Exception {
    
    private static final long serialVersionUID = -795439507593298995L;
    private final FtvPlayerError mFtvPlayerError;
    /**
     * Null only after the no-argument constructor or when null is passed explicitly. A varargs
     * call with no values gives an empty array.
     */
    private String[] mExtraDetails;

    public FtvPlayerException() {
        super(FtvPlayerError.UnknowError.message);
        
        mFtvPlayerError = FtvPlayerError.UnknowError;
        mExtraDetails = null;
    }

    public FtvPlayerException(FtvPlayerError error, Object[] formatArgs, String... extraDetails) {
        super(String.format(error.message, formatArgs));

        mFtvPlayerError = error;
        mExtraDetails = extraDetails;
    }

    public FtvPlayerException(FtvPlayerError error, Object[] formatArgs, Throwable throwable, String... extraDetails){
    	super(String.format(error.message, formatArgs), throwable);

    	mFtvPlayerError = error;
    	mExtraDetails = extraDetails;

    	// Add details for cause error 
    	Throwable currentThrowable = throwable;
    	// Walks the throwable, then its cause, and so on until getCause returns null. For example,
    	// extras {"a"} with cause "b", whose own cause says "a", end as {"a","b"}.
    	while (currentThrowable != null) {
    		if (!TextUtils.isEmpty(currentThrowable.getMessage())) {
    			addExtraDetails(currentThrowable.getMessage());
    		}

    		currentThrowable = currentThrowable.getCause();
    	}
    }

    public int getErrorCode() {
    	return mFtvPlayerError.code;
    }

    public FtvPlayerError getError() {
        return mFtvPlayerError;
    }

    public String getErrorDetails() {
        StringBuilder builder = new StringBuilder("[" + mFtvPlayerError.code + "] " + mFtvPlayerError.details);

        // With no extras, the result is just the code in brackets and the detail text.
        if (mExtraDetails != null && mExtraDetails.length > 0) {
	        for (String details : mExtraDetails) {
	            builder.append('\n');
	            builder.append(details);
	        }
        }
        
        return builder.toString();
    }
    public String getErrorStackTrace() {
    	// Empty when there is no cause. Otherwise it is a newline followed by the cause's full
    	// printed trace, including its own causes.
    	StringBuilder builder = new StringBuilder("");
    	if(getCause() != null){
    		StringWriter stringWriter = new StringWriter();
    		PrintWriter printWriter = new PrintWriter(stringWriter);
    		getCause().printStackTrace(printWriter);
    		builder.append('\n');
    		builder.append(stringWriter.toString());
    	}
    	return builder.toString();
    }

    public void addExtraDetails(String... extraDetails) {
    	// The first details are stored as given, so repeats within them are not removed.
    	if (mExtraDetails == null) {
    		mExtraDetails = extraDetails;
    		return;
    	}

    	// LinkedHashSet keeps first-seen order and drops repeats, including repeats already in the
    	// old array.
    	LinkedHashSet<String> extraDetailsList = new LinkedHashSet<String>(mExtraDetails.length + extraDetails.length);
    	Collections.addAll(extraDetailsList, mExtraDetails);
    	Collections.addAll(extraDetailsList, extraDetails);

    	mExtraDetails = extraDetailsList.toArray(new String[extraDetailsList.size()]);
    }

    public boolean canRetry() {
        return mFtvPlayerError.retry;
    }

}
