/*
 * Shows a list of images full screen in a swipeable pager, starting at a given index, with a close
 * button. The list arrives as a serializable extra whose elements are either URL strings or
 * ImageItem objects. The adapter turns each element into a URL before Glide loads it. It creates
 * one ImageView per page when the pager asks for it and removes that view when the pager drops the
 * page.
 */
package com.soltelio.impressionidugoni.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.soltelio.impressionidugoni.CC.ViewPagerFixed;
import com.soltelio.impressionidugoni.Data.Shop.ImageItem;
import com.soltelio.impressionidugoni.R;

import java.util.List;

/**
 * Shows the "images" extra full screen in a pager, from the "curPos" image on. The images are
 * URLs (from Act_news) or the product's ImageItems (from Act_product).
 */
public class Act_image_fullscreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_fullscreen);

        ViewPagerFixed pager = findViewById(R.id.image_fullscreen_pager);
        // The adapter is set before setCurrentItem because the pager can only move to a page its
        // adapter already counts. A "curPos" of 2 opens on the third image.
        pager.setAdapter(new ImagePagerAdapter((List<?>) getIntent().getSerializableExtra("images")));
        pager.setCurrentItem(getIntent().getIntExtra("curPos", 0));

        findViewById(R.id.image_fullscreen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class ImagePagerAdapter extends PagerAdapter {

        private final List<?> images;

        ImagePagerAdapter(List<?> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(Act_image_fullscreen.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Object image = images.get(position);
            // An ImageItem gives its URL, and every other element is taken as the URL string
            // itself.
            String url = image instanceof ImageItem ? ((ImageItem) image).getUrl() : (String) image;
            Glide.with(Act_image_fullscreen.this).load(url).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        /**
         * The page object that instantiateItem returns is the ImageView itself. That lets
         * destroyItem cast it back to a View and isViewFromObject compare by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
