/*
 * Feeds a ViewPager one page per image URL in listaImagens. Each page is inflated from pager_item
 * and its image is loaded by Picasso. The inflated view itself is returned as the page key, which
 * is why isViewFromObject compares by identity and destroyItem removes the key as a view.
 */
package br.com.bratevan.xxcabas.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import br.com.bratevan.xxcabas.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PagerImagensAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private List<String> listaImagens;

    public PagerImagensAdapter(Context context, List<String> listaImagens) {
        mContext = context;
        this.listaImagens = listaImagens;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listaImagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewPager);
        // Clears any pending Picasso load on this ImageView before starting the new one. A failed
        // load shows the transparente colour.
        Picasso.get().cancelRequest(imageView);
        Picasso.get().load(listaImagens.get(position))
                .error(R.color.transparente)
                .into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of pager_item must be a LinearLayout, otherwise this cast throws
        // ClassCastException.
        container.removeView((LinearLayout) object);
    }

}
