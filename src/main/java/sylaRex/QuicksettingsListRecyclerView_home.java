package sylaRex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Pelvitix.More;
import com.eldavio.widget.R;
import com.eldavio.widget.pro.activities.AdmobListener;
import com.pelrerio.EventFilters;
import com.fenvevex.EventSettings;
import com.google.android.gms.ads.InterstitialAd;
import com.norretra.TransparencyActivity;
import com.zenrirex.ZenriRex;

import java.util.ArrayList;
import java.util.List;

import model_quicksettings_home.ToolbarModel;

/**
 * Adapter for the home quick-settings list. Tapping a row opens the screen chosen by its position,
 * and the first tap may also show an interstitial ad.
 */
public class QuicksettingsListRecyclerView_home extends RecyclerView.Adapter<QuicksettingsListRecyclerView_home.ViewHolder> {
    private List<ToolbarModel> msettingsList=new ArrayList<>();
    Context mContext;
    ProductViewListener mListener;
    Activity act;
    InterstitialAd interstitial;


    // set once the interstitial has been shown
    static int interstitialShown=0;

    public QuicksettingsListRecyclerView_home(Context context, List<ToolbarModel> list, Activity activity)
    {
        mContext=context;
        this.msettingsList=list;
        // The context must implement ProductViewListener, or this cast throws ClassCastException
        // when the adapter is constructed.
        this.mListener=(ProductViewListener) mContext;
        this.act=activity;


        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        interstitial.setAdListener(new AdmobListener(interstitial, act));

        // interstitialShown is static and shared by every instance. Resetting it here lets each new
        // adapter show the interstitial once more.
        interstitialShown=0;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_quicksetttings_custome, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if(msettingsList!=null){
            final ToolbarModel obj=msettingsList.get(position);

            holder.mSettingsName.setText(obj.getmName());
            holder.mImage.setImageResource(obj.getmImage());

            holder.msettingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Targets are tied to list positions 0 to 4, not to the ToolbarModel.
                    // Reordering the list changes which screen a row opens, and rows past position
                    // 4 open nothing.
                    if(position==4)
                    {
                        Intent tomorescreen= new Intent(mContext, More.class);
                        mContext.startActivity(tomorescreen);
                        // more
                    }
                    if(position==1)
                    {
                       Intent totransparency= new Intent(mContext, TransparencyActivity.class);
                        mContext.startActivity(totransparency);
                        // transparency
                    }
                    if(position==3)
                    {
                        Intent toeventscreen= new Intent(mContext, EventFilters.class);
                        mContext.startActivity(toeventscreen);
                        // event filters
                    }
                    if(position==2)
                    {
                        Intent toeventsettings= new Intent(mContext, EventSettings.class);
                        mContext.startActivity(toeventsettings);
                        // event settings
                    }
                    if(position==0)
                    {
                        Intent towidgetsetup= new Intent(mContext, ZenriRex.class);
                        mContext.startActivity(towidgetsetup);
                    }




                    // If the ad has not loaded yet, a later tap tries again. interstitialShown is
                    // set before show(), so a show that throws is not retried.
                    if(interstitialShown==0)
                    {
                        if (interstitial.isLoaded())
                        {
                            interstitialShown=1;
							try {
								interstitial.show();
							}
							catch (NullPointerException e)
							{
								e.printStackTrace();
							}
							catch (Exception e) {
								e.printStackTrace();
							}

                        }
                    }




                }
            });


        }


    }

    // Return the size of your dataset (invoked by the layout
    // manager)
    @Override
    public int getItemCount()
    {
        return msettingsList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView mImage;
        public TextView mSettingsName;
        public RelativeLayout msettingLayout;

        /**
         * The font is loaded from assets again for each holder. mContext is read from the
         * enclosing adapter, so the constructor must already have set it.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            mImage=(ImageView) itemView.findViewById(R.id.settingslist_image);
            mSettingsName=(TextView) itemView.findViewById(R.id.settingslist_name);
            msettingLayout=(RelativeLayout) itemView.findViewById(R.id.rl_settinglayout);

            //get the fonts
            mSettingsName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf"));



        }
    }

    public interface ProductViewListener{
        void onProductClick(ToolbarModel product);
    }




}
