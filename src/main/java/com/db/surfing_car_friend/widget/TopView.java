/*
 * Binds an activity's title bar by finding a title text and a back button in the activity's
 * current layout. The button finishes the activity, and callers can set the title or show the
 * button.
 */
package com.db.surfing_car_friend.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.db.surfing_car_friend.R;

public class TopView {

    private TextView tv_title;
    private ImageButton ib_back;

    /**
     * Must run after the activity's content view is set, or the lookups return null; a missing
     * back button then throws when its listener is set.
     */
    public TopView(final Activity activity) {
        tv_title = (TextView) activity.findViewById(R.id.top_tv);
        ib_back = (ImageButton) activity.findViewById(R.id.top_ib);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               activity.finish();
            }
        });
    }

    public void setTitleText(String title){
        // The title view is null-checked, but the back button is used unchecked.
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setBackVisible(){
        ib_back.setVisibility(View.VISIBLE);
    }
}
