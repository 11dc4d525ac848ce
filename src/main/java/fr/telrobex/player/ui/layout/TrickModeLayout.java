/*
 * Inflates an overlay with a console text view and three buttons into itself, sets a fixed title,
 * and hands the views out through getters so a caller can wire listeners and write console text.
 */
package fr.telrobex.player.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.telrobex.player.R;

public class TrickModeLayout extends FrameLayout {

    private static final String LOG_TAG = TrickModeLayout.class.getSimpleName();

    private final TextView   mConsoleTextView;
    private final Button     mExitButton;
    private final Button     mExportButton;
    private final Button     mConsoleDisplayButton;

    public TrickModeLayout(Context context) {
        super(context);
        // Inflating with this as root adds the layout's views as children, so the lookups below
        // find them.
        final View layout = LayoutInflater.from(context).inflate(R.layout.trick_mode_overlay, this);
        ((TextView) layout.findViewById(R.id.trick_mode_title_textview)).setText("FtvPlayer version 5.1.0\n-------------------------");
        // Each view is looked up once here and stays final; the getters return these same
        // instances.
        mConsoleTextView = (TextView) layout.findViewById(R.id.trick_mode_console_textview);
        mExitButton = (Button) layout.findViewById(R.id.trick_mode_exit_button);
        mExportButton = (Button) layout.findViewById(R.id.trick_mode_export_button);
        mConsoleDisplayButton = (Button) layout.findViewById(R.id.trick_mode_console_display_button);
    }

    public TextView getConsoleTextView() {
        return mConsoleTextView;
    }

    public Button getExitButton() {
        return mExitButton;
    }

    public Button getExportButton() {
        return mExportButton;
    }

    public Button getConsoleDisplayButton() {
        return mConsoleDisplayButton;
    }
}
