package fr.telrobex.regionsoutremer.ui.socialnetworks.twitter;

import androidx.fragment.app.Fragment;

/**
 * Base class for all TwitterActivity fragments
 * 
 */
public class TwitterFragment extends Fragment {
}
