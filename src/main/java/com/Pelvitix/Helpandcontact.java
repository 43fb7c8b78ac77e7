/*
 * Shows a fixed help and contact screen. onCreate inflates the layout, paints the whole window
 * white, and puts the "Help & Contact" title in a custom toolbar text view instead of the action
 * bar title. It then gives six text views the bundled Roboto Medium font. The toolbar's back arrow
 * closes the screen.
 */
package com.Pelvitix;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.eldavio.widget.R;

public class Helpandcontact extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpandcontact);
        View someView = findViewById(R.id.root);
        // getRootView climbs to the topmost view of the window, so the white background covers the
        // whole window rather than only the view with id root.
        View root = someView.getRootView();
        root.setBackgroundColor(getResources().getColor(android.R.color.white));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvtitle = (TextView) findViewById(R.id.tv_title);
        tvtitle.setText("Help & Contact");
        tvtitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
        // The action bar title is emptied so it does not show next to tv_title, which already
        // holds the visible title.
        getSupportActionBar().setTitle("");
        // This shows the up arrow. Its click goes to the navigation listener set below, not to the
        // usual up handling.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tvcleancalender = (TextView)findViewById(R.id.tv_clean);
        TextView tvclick = (TextView)findViewById(R.id.tv_click);
        TextView tvinthe = (TextView)findViewById(R.id.tv_inthe);
        TextView tvhelpclick = (TextView)findViewById(R.id.tv_helpclick);
        TextView tvrefreshclick = (TextView)findViewById(R.id.tv_refreshclick);
        TextView tvfeelfree = (TextView)findViewById(R.id.tv_feelfree) ;

        // Each call builds a new Typeface from the asset file. These six views therefore match the
        // title font without sharing one Typeface instance.
        tvcleancalender.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));
        tvclick.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));
        tvinthe.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));
        tvhelpclick.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));
        tvrefreshclick.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));
        tvfeelfree.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/Roboto-Medium.ttf"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to the activity below in the back stack, such as
                // More, which launches this screen.
                finish();
            }
        });

    }

}
