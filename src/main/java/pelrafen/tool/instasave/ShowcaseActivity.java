/*
 * Presents a swipeable guide of four pages, each pairing a step image with its text, and closes
 * when the got-it button is tapped. onCreate binds the views, gives the pager an inner adapter
 * built from two parallel resource arrays, and links the icon indicator to the pager. The adapter
 * inflates a page view for each position on demand and removes it when the pager discards it.
 */
package pelrafen.tool.instasave;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.IconPageIndicator;

/**
 *  Shows the usage guide as swipeable pages
 */

public class ShowcaseActivity extends Activity {

    @BindView(R.id.showcase_viewpager)
    ViewPager mPager;
    @BindView(R.id.showcase_indicator)
    IconPageIndicator mIndicator;
    @BindView(R.id.gotit_button) TextView gotitButton;
    ShowcasePagerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so the guide is laid out in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_showcase);
        // Must follow setContentView, because binding looks the annotated fields up in the
        // inflated layout.
        ButterKnife.bind(this);
        adapter = new ShowcasePagerAdapter(getApplicationContext());
        mPager.setAdapter(adapter);
        // The pager gets its adapter first, because the indicator reads the page count from the
        // pager's adapter when the two are linked.
        mIndicator.setViewPager(mPager);

        gotitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    class ShowcasePagerAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * Parallel to guideTexts: position 2 shows android_step3 with showcase_guide_3. Both
         * arrays need the same length, since getCount uses only images.
         */
        int[] images = {R.drawable.android_step1, R.drawable.android_step2
                , R.drawable.android_step3, R.drawable.android_step4};
        int[] guideTexts = {R.string.showcase_guide_1, R.string.showcase_guide_2, R.string.showcase_guide_3
                , R.string.showcase_guide_4};
        Context context;

        public ShowcasePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent and then added to the container by hand. The returned view
            // itself serves as the page's key.
            View convertView = inflater.inflate(R.layout.showcase_item_layout, null);
            ImageView imageView = convertView.findViewById(R.id.showcase_item_imageView);
            TextView textView = convertView.findViewById(R.id.showcase_item_textview);

            imageView.setImageResource(images[position]);
            textView.setText(guideTexts[position]);
            container.addView(convertView);
            return convertView;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view returned by instantiateItem, so it is cast back and
            // removed.
            container.removeView((View) object);
        }

        @Override
        public int getIconResId(int position) {
            return R.drawable.indicator_showcase;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity match works because instantiateItem returns the page view as its own
            // key.
            return view == object;
        }

    }

}
