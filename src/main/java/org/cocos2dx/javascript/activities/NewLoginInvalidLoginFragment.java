/*
 * Shows the failed-login layout that the email/phone screen opens for a blocked user, with a back
 * button as its only action.
 */
package org.cocos2dx.javascript.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fenvorio.rummyculturelite.R;

public class NewLoginInvalidLoginFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.new_login_failed_layout,container,false);
        backButton = view.findViewById(R.id.backbutton);
        setClickListenerOnBack();
        return view;
    }
    ImageButton backButton;
    private void setClickListenerOnBack()
    {
        backButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the newest back-stack entry; the email/phone screen adds this fragment with
                // addToBackStack, so this returns to that screen.
                getFragmentManager().popBackStack();
            }
        });
    }
}
