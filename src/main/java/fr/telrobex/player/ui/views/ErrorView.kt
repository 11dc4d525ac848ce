/*
 * Shows a player error as styled text assembled from an error Intent. Each constructor applies the
 * same colours, padding, pixel text size, vertical centring and fixed view id. setError rebuilds
 * the text through a single SpannableStringBuilder that is reused across calls. That text holds
 * the enlarged message, the error code, the video identifier when present, the device and OS line,
 * the connection type and the player and app versions.
 */
package fr.telrobex.player.ui.views

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.webkit.URLUtil

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import fr.telrobex.player.core.error.FtvPlayerError
import fr.telrobex.player.core.init.FtvVideo
import fr.telrobex.player.ui.R
import fr.telrobex.player.util.DeviceUtil
import fr.telrobex.player.util.NetworkUtil
import fr.telrobex.player.util.VersionUtil

import java.util.Locale

open class ErrorView : AppCompatTextView {
// -----------------------------------
// Constructors
// -----------------------------------

    constructor(context: Context) : super(context) {
        setTextColor(ContextCompat.getColor(context, R.color.ftv_player_error))
        // The three constructors repeat the same styling, so a change to one must be copied to the
        // other two.
        gravity = Gravity.CENTER_VERTICAL;
        val padding = context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_padding);
        setPadding(padding, padding, padding, padding);
        // Passing COMPLEX_UNIT_PX with the dimension already converted to pixels stops the size
        // from being scaled a second time.
        setTextSize(
            COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_text).toFloat()
        );
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_error_background))
        id = R.id.ftv_player_error;
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setTextColor(ContextCompat.getColor(context, R.color.ftv_player_error))
        gravity = Gravity.CENTER_VERTICAL;
        val padding = context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_padding);
        setPadding(padding, padding, padding, padding);
        setTextSize(
            COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_text).toFloat()
        );
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_error_background))
        id = R.id.ftv_player_error;
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setTextColor(ContextCompat.getColor(context, R.color.ftv_player_error))
        gravity = Gravity.CENTER_VERTICAL;
        val padding = context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_padding);
        setPadding(padding, padding, padding, padding);
        setTextSize(
            COMPLEX_UNIT_PX,
            context.resources.getDimensionPixelSize(R.dimen.ftv_player_error_text).toFloat()
        );
        setBackgroundColor(ContextCompat.getColor(context, R.color.ftv_player_error_background))
        id = R.id.ftv_player_error;
    }

    /**
     * Reused for each error: formatError clears it and then returns this same instance instead of
     * a new one.
     */
    private val mBuilder = SpannableStringBuilder()
    /**
     * Formats the app version name followed by its code in parentheses, for example "2.3" and 42
     * give "2.3(42)".
     */
    private val VERSION_PATTERN = "%s(%s)"

    // -----------------------------------
    // Error Builder
    // -----------------------------------

    fun setError(intent: Intent) {
        @Suppress("UsePropertyAccessSyntax")
        setText(formatError(intent));
    }

    private fun formatError(intent: Intent): Spannable {
        val video = intent.getSerializableExtra("fr.telrobex.player.EXTRA_FTV_VIDEO") as FtvVideo?
        val errorCode = intent.getIntExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_CODE", FtvPlayerError.UnknowError.code)
        val errorMessage = intent.getStringExtra("fr.telrobex.player.EXTRA_PLAYER_ON_ERROR_MESSAGE")

        // Clearing removes the old text and its spans, so nothing carries over from the previous
        // error.
        mBuilder.clear()
        mBuilder.append(errorMessage);
        // The span covers only the message appended so far, making it 1.5 times the base size;
        // everything after it keeps the normal size.
        mBuilder.setSpan(RelativeSizeSpan(1.5f), 0, mBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBuilder.append("\n").append("\n").append("\n");
        mBuilder.append(context.getString(R.string.ftv_player_error_code)).append(" ").append(errorCode.toString())
            .append("\n");
        if (video != null) {
            mBuilder.append(context.getString(R.string.ftv_player_error_id))
            // Network URLs are left out, so a video given by URL shows only the label, while any
            // other value is printed after it.
            if (!URLUtil.isNetworkUrl(video.value)) {
                mBuilder.append(" ").append(video.value)
            }
            mBuilder.append("\n");
        }
        mBuilder.append(DeviceUtil.getDeviceModel()).append(" ").append(DeviceUtil.getOSVersion()).append("\n");
        val connectionType: String = NetworkUtil.getConnectionType(context)
        // Capitalises the first letter of the connection type, which must not be empty because
        // first() throws on an empty string.
        mBuilder.append(connectionType.first().uppercaseChar()).append(connectionType.substring(1)).append("\n")
            .append(context.getString(R.string.ftv_player_error_player)).append(" ").append("5.1.0")
            .append("\n")
            .append(context.getString(R.string.ftv_player_error_app)).append(" ")
            .append(String.format(Locale.FRENCH, VERSION_PATTERN, VersionUtil.getApplicationVersionName(context), VersionUtil.getApplicationVersionCode(context)));

        return mBuilder;
    }
}
