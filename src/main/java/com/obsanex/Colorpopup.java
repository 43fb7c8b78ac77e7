/*
 * Shows a grid of colour swatches and, when one is tapped, writes the matching colour into the
 * widget configuration for ConfigurationActivity.widgetId. onCreate sets up the toolbar, loads the
 * swatch drawables and colour codes through addColors, reads the "type" and "calenderID" extras,
 * attaches Color_Adap to the grid and then installs the click handler. The tapped position is kept
 * in pos, which the adapter reads to draw a tick, and the same position indexes color_code for the
 * value that is stored. The "type" extra picks the target: the text colour, one calendar's colour,
 * or the today colour.
 */
package com.obsanex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldavio.widget.R;
import com.eldavio.widget.config.Configuration;
import com.eldavio.widget.objects.Calendar;
import com.eldavio.widget.pro.activities.ConfigurationActivity;
import com.zenrirex.ZenriRex;

import java.util.ArrayList;
import java.util.List;

public class Colorpopup extends AppCompatActivity
{

    GridView grid;
    /**
     * Chooses which setting a tap writes: "1", "2" or "3", read from the "type" extra; any other
     * value only moves the tick.
     */
    String strtype;
    private Color_Adap adp;
    List<Integer> li_colors;
    /**
     * Colour codes for Color.parseColor; entry i belongs to the swatch drawn from li_colors entry
     * i.
     */
    private String[] color_code;
    /**
     * Grid position of the last tapped swatch; it starts at -1, so no tick is drawn when the
     * screen opens.
     */
    int pos=-1;
    /**
     * Id of the calendar to recolour, used only when strtype is "2".
     */
    String strcalnderID;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colorpicker_grid);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvtitle=(TextView) findViewById(R.id.tv_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tvtitle.setText("Color Picker");
        tvtitle.setTypeface(Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf"));
        // The action bar title is blanked so that only the custom tv_title text shows.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            finish();
            }
        });
        // Runs before the adapter is attached, because Color_Adap reads li_colors for its count
        // and its swatches.
        addColors();
        Intent intent = getIntent();
        strtype = intent.getStringExtra("type");
        try
        {
            strcalnderID= intent.getStringExtra("calenderID");
        }
        catch (NullPointerException e) {
        }
        catch (Exception e)
        {

        }
        grid = (GridView) findViewById(R.id.gridView1);
        adp = new Color_Adap();
        grid.setAdapter(adp);

        TextView cancel= (TextView) findViewById(R.id.txt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // clickgrid uses grid, adp and strtype, so it is called last, after all three are set.
        clickgrid();
    }

    /**
     * Fills li_colors with 28 swatch drawables in display order and loads color_code from
     * resources; the click handler indexes color_code with the same grid position, so the string
     * array needs a code at each of those positions, in matching order.
     */
    private void addColors()
    {
        color_code = getResources().getStringArray(R.array.colorslist);
        li_colors = new ArrayList<Integer>();
        li_colors.add(R.drawable.colorshape1);
        li_colors.add(R.drawable.colorshape2);
        li_colors.add(R.drawable.colorshape3);
        li_colors.add(R.drawable.colorshape4);
        li_colors.add(R.drawable.colorshape5);
        li_colors.add(R.drawable.colorshape6);
        li_colors.add(R.drawable.colorshape7);
        li_colors.add(R.drawable.colorshape8);
        li_colors.add(R.drawable.colorshape9);
        li_colors.add(R.drawable.colorshape10);
        li_colors.add(R.drawable.colorshape11);
        li_colors.add(R.drawable.colorshape12);
        li_colors.add(R.drawable.colorshape13);
        li_colors.add(R.drawable.colorshape14);
        li_colors.add(R.drawable.colorshape15);
        li_colors.add(R.drawable.colorshape16);
        li_colors.add(R.drawable.colorshape17);
        li_colors.add(R.drawable.colorshape18);
        li_colors.add(R.drawable.colorshape19);
        li_colors.add(R.drawable.colorshape20);
        li_colors.add(R.drawable.colorshape21);
        li_colors.add(R.drawable.colorshape22);
        li_colors.add(R.drawable.colorshape23);
        li_colors.add(R.drawable.colorshape24);
        li_colors.add(R.drawable.colorshape25);
        li_colors.add(R.drawable.colorshape26);
        li_colors.add(R.drawable.colorshape27);
        li_colors.add(R.drawable.colorshape28);
    }

    public void clickgrid()
    {

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third swatch sets pos to 2; notifyDataSetChanged makes the
                // grid call getView again, only position 2 shows its tick, and color_code[2] gives
                // the colour stored below.
                pos=position;
                adp.notifyDataSetChanged();
                if (strtype.equals("1")) {
                    // Type "1" stores the chosen colour as the text colour of the widget being
                    // configured.
                    Configuration.getInstance(getApplicationContext()).setTextColor(
                            Color.parseColor(color_code[position]), ConfigurationActivity.widgetId);
                }
                else if (strtype.equals("2")) {
                    int color = Color.parseColor(color_code[position]);

                    // If no calendar in ZenriRex.calendars matches the id, nothing is stored or
                    // redrawn.
                    Calendar calendar =ZenriRex.getCalendarForId(ZenriRex.calendars,strcalnderID);
                    if (calendar != null)
                    {
                        calendar.setColor(color);
                        // The whole ZenriRex.calendars list is stored again, now carrying the
                        // changed colour, before its adapter is told the data changed.
                        Configuration.getInstance(getApplicationContext()).storeCalendarsOptions(ZenriRex.calendars,ConfigurationActivity.widgetId);
                        ZenriRex.adapter.notifyDataSetChanged();
                        // listView is filled by hand, so its old children are cleared and one
                        // fresh row per adapter item is added to show the new colour.
                        ZenriRex.listView.removeAllViews();
                        for (int i = 0; i < ZenriRex.adapter.getCount(); i++)
                        {
                            ZenriRex.listView.addView(ZenriRex.adapter.getView(i, null, null));
                        }
                    }

                }
                else if(strtype.equals("3"))
                {
                    // Type "3" stores the chosen colour as the widget's today colour.
                    Configuration.getInstance(getApplicationContext()).setTodayColor(
                            Color.parseColor(color_code[position]), ConfigurationActivity.widgetId);
                }
            }
        });
    }

    private class Color_Adap extends BaseAdapter
    {
        public int getCount()
        {
            return li_colors.size();
        }

        public Object getItem(int position)
        {
            return li_colors.get(position);
        }

        public long getItemId(int position)
        {
            // Returns the first index holding the same drawable id as this position.
            return li_colors.indexOf(li_colors.get(position));
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater mInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call inflates the row from the layout again instead of reusing convertView; the
            // tick is made visible only when position equals pos.
            convertView = mInflater.inflate(R.layout.view_color_grid, null);

            final ViewHolder holder = new ViewHolder();
            holder.img_color = (ImageView) convertView.findViewById(R.id.img_color);
            holder.tick = (ImageView) convertView.findViewById(R.id.img_tick);
            holder.img_color.setBackgroundResource(li_colors.get(position));

            if (position == pos) {
                holder.tick.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder
        {
            ImageView img_color,tick;
        }
    }



}
