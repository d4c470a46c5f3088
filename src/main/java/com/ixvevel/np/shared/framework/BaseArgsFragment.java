/*
 * Fragment base that, on attach, reads the publication edition from its arguments and gets the
 * MasterFeedManager for its activity.
 */
package com.ixvevel.np.shared.framework;

import android.content.Context;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;

public abstract class BaseArgsFragment extends BaseFragment{
    protected MasterFeedManager masterFeedManager;
    protected PublicationId publicationId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments both fields stay null, so subclasses see null there.
        if(getArguments()!=null){
            publicationId= BundleBuilder.getEdition(getArguments());
            masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        }


    }

}
