/*
 * Shows a title-less dialog with a grid of 28 colour swatches, which inflates the same layout the
 * activity uses for itself. addColors runs first and fills two lists matched by index: li_colors
 * holds the swatch drawables and color_code holds the strings from colorslist. Tapping a swatch
 * stores its index in pos, redraws the grid so that cell gets a tick, and toasts the string at
 * that index. Cancel closes only the dialog, not the activity.
 */
package com.zenrirex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldavio.widget.R;

import java.util.ArrayList;
import java.util.List;

public class colorpickergrid extends Activity
{
	List<Integer> li_colors;
	private String[] color_code;
	/**
	 * -1 matches no grid position, so no tick shows until the first tap.
	 */
	public int pos=-1;
	private Color_Adap adp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The framework requires this call before setContentView, and setContentView is called
		// right after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpicker_grid);
		// Must run before setDialog, because the adapter reads li_colors and the click listener
		// reads color_code.
		addColors();
		setDialog();
	}

	private void setDialog() {

		final Dialog dialog = new Dialog(colorpickergrid.this);

		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);


		LayoutInflater inflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View alet_view = inflater.inflate(R.layout.colorpicker_grid, null);
		dialog.setContentView(alet_view);
		final TextView cancel= (TextView) alet_view.findViewById(R.id.txt_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		GridView grid= (GridView) alet_view.findViewById(R.id.gridView1);

		// Kept in a field so the click listener can ask the adapter to redraw.
		adp=new Color_Adap();
		grid.setAdapter(adp);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping the third cell sets pos to 2, getView then shows the tick
				// only at position 2, and the toast shows color_code[2]. The string array needs an
				// entry for every swatch index, or this lookup throws.
				pos=position;
				adp.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(),
						color_code[position], Toast.LENGTH_LONG).show();

			}
		});
		dialog.show();

	}



	private void addColors()
	{
		color_code = getResources().getStringArray(R.array.colorslist);
		li_colors= new ArrayList<Integer>();

		li_colors.add(R.drawable.color1);

		li_colors.add(R.drawable.color2);
		li_colors.add(R.drawable.color3);
		li_colors.add(R.drawable.color4);
		li_colors.add(R.drawable.color5);
		li_colors.add(R.drawable.color6);
		li_colors.add(R.drawable.color7);
		li_colors.add(R.drawable.color8);
		li_colors.add(R.drawable.color9);

		li_colors.add(R.drawable.color10);
		li_colors.add(R.drawable.color11);
		li_colors.add(R.drawable.color12);
		li_colors.add(R.drawable.color13);
		li_colors.add(R.drawable.color14);
		li_colors.add(R.drawable.color15);
		li_colors.add(R.drawable.color16);
		li_colors.add(R.drawable.color17);

		li_colors.add(R.drawable.color18);
		li_colors.add(R.drawable.color19);
		li_colors.add(R.drawable.color20);
		li_colors.add(R.drawable.color21);
		li_colors.add(R.drawable.color22);
		li_colors.add(R.drawable.color23);
		li_colors.add(R.drawable.color24);
		li_colors.add(R.drawable.color25);
		li_colors.add(R.drawable.color26);
		li_colors.add(R.drawable.color27);
		li_colors.add(R.drawable.color28);



	}

	private class Color_Adap extends BaseAdapter
	{

		@Override
		public int getCount() {
			return li_colors.size();
		}

		@Override
		public Object getItem(int position) {
			return li_colors.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first match, so the result equals position only while every
			// drawable id in the list is distinct.
			return li_colors.indexOf(li_colors.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call inflates a new view and ignores convertView. A cell other than pos
			// therefore keeps the tick visibility set by the view_color_grid layout.
			LayoutInflater inflater= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view= inflater.inflate(R.layout.view_color_grid, null);
			ViewHolder holder;
			holder=new ViewHolder();
			holder.img_color= (ImageView) view.findViewById(R.id.img_color);
			holder.tick=(ImageView) view.findViewById(R.id.img_tick);
			holder.img_color.setBackgroundResource(li_colors.get(position));
			if(position==pos)
			{
				holder.tick.setVisibility(View.VISIBLE);

			}

			view.setTag(holder);
			return view;
		}

		private class ViewHolder
		{
			ImageView img_color;
			ImageView tick;
		}
	}
}
