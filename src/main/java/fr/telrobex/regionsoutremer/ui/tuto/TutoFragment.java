package fr.telrobex.regionsoutremer.ui.tuto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.telrobex.regionsoutremer.R;
import fr.telrobex.regionsoutremer.ui.regions.RegionsActivity;

/**
 * TutoFragment represents the screen fragment with the tutorial screens
 * The tutorial has 2 states:
 * a first image shown until being clicked, 
 * then a second image
 *
 */
public class TutoFragment extends Fragment {
    private static final String IS_LEGALS = "is_legals";
    
    // Current state (first image or 2nd image ?)
    private boolean isSecond = false;
    // When false, clicking the second image opens the regions screen
    private boolean isLegals;
    // First and second states
    private View tutoFirst;
    private View tutoSecond;
        
    /**
     * Creates a new instance of this fragment
     *
     * @param isLegals When false, clicking the second image opens the regions screen
     */
    public static TutoFragment newInstance(boolean isLegals)
    {
        // The flag goes through the arguments bundle because the system recreates fragments with
        // the no-argument constructor and restores only their arguments.
        TutoFragment fragment = new TutoFragment();
        
        Bundle arguments = new Bundle();
        arguments.putBoolean(IS_LEGALS, isLegals);
        fragment.setArguments(arguments);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so isSecond survives a rotation and
        // onCreateView shows the same image again.
        setRetainInstance(true);

        isLegals = getArguments().getBoolean(IS_LEGALS);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tuto_frame, null);
        
        tutoFirst = view.findViewById(R.id.tuto_frame_first);
        tutoSecond = view.findViewById(R.id.tuto_frame_second);
        
        // The visibility is re-applied from isSecond each time the view is rebuilt.
        if(!isSecond) {
        	tutoFirst.setVisibility(View.VISIBLE);
        	tutoSecond.setVisibility(View.GONE);
        }
        else {
        	tutoFirst.setVisibility(View.GONE);
        	tutoSecond.setVisibility(View.VISIBLE);
        }
                
        tutoFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
        		tutoFirst.setVisibility(View.GONE);
        		tutoSecond.setVisibility(View.VISIBLE);
        		
        		// Remembered so that a rebuilt view starts on the second image.
        		isSecond = true;
            }
        });

        // In legals mode the second image gets no listener, so it stays as the final state.
        if(!isLegals) {
            tutoSecond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    RegionsActivity.show(getActivity(), false, null);
                }
            });
        }
        
        return view;
    }
}
