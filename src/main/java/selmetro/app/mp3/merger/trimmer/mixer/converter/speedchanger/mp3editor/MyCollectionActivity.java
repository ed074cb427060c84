/*
 * Shows the app's saved outputs in a tabbed pager, one tab per output folder, with each tab a
 * fragment that FragmentFactory builds for one AppDirectories path. On Android M and up the views
 * are built only once both storage permissions are held. When either is missing, onCreate requests
 * both and returns early, and onRequestPermissionsResult then builds the views whatever the
 * answer. A top banner ad is added when the network is connected and destroyed in onDestroy.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.fragment.FragmentFactory;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends AppCompatActivity {

    private TextView titleTextView;
    private ImageView backImageView;
    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);
        AdHelper.initialize();
        setContentView(R.layout.activity_my_collection);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupViews();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                // Returning here skips the banner code for this launch; the pager is built later
                // from onRequestPermissionsResult.
                return;
            }
        } else {
            setupViews();
        }
        topBannerAdLayout = (LinearLayout)findViewById(R.id.TopBannerAdLayout);
        if (MediaUtils.isNetworkConnected(MyCollectionActivity.this)) {
            adView = AdHelper.createBannerAdView(MyCollectionActivity.this);
            if (adView!=null)
            {
                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                topBannerAdLayout.addView(adView);
            }
        }
    }

    /**
     * Wires the title, back button, tab strip and pager, and applies the tab font last so that it
     * runs after the adapter supplying the tabs has been set.
     */
    private void setupViews() {

        titleTextView = (TextView) findViewById(R.id.ActivityTitleTextview);
        titleTextView.setText(getResources().getString(R.string.collection_text));
        backImageView = (ImageView) findViewById(R.id.ToolbarBackImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.CollectionViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.CollectionTabLayout);
        tabLayout.setupWithViewPager(this.viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
            // Keeps two pages on each side of the current one alive; for example, on the tab at
            // index 4 the fragments at indices 2 to 6 stay created.
            viewPager.setOffscreenPageLimit(2);
        }
        applyTabTypeface(tabLayout);
    }

    /**
     * Tab order follows the addFragment calls, eleven tabs from cut at index 0 to volume at index
     * 10; each call adds a fragment and its title together, so both lists share indices.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentTabAdapter adapterTab = new FragmentTabAdapter(getSupportFragmentManager());

        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.trimmedSongDir), getResources().getString(R.string.cut_text));

        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mixedSongDir), getResources().getString(R.string.mix_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mergedSongDir), getResources().getString(R.string.merge_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mp3ConverterDir), getResources().getString(R.string.convert_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mp3MuteDir),  getResources().getString(R.string.mute_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.splitMp3Dir),  getResources().getString(R.string.split_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mp3ReverserDir),  getResources().getString(R.string.reverse_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.mp3SpeedDir), getResources().getString(R.string.speed_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.videoToAudioDir),  getResources().getString(R.string.video_audio));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.bitrateDir), getResources().getString(R.string.bitrate_text));
        adapterTab.addFragment(FragmentFactory.newInstance(AppDirectories.volumeDir), getResources().getString(R.string.volume_text));

        viewPager.setAdapter(adapterTab);
    }

    /**
     * Treats the TabLayout's first child as the strip holding one ViewGroup per tab, and sets
     * every TextView found inside each tab to the Regular.ttf asset font, creating a Typeface from
     * the asset for each one.
     */
    private void applyTabTypeface(TabLayout tabLayout) {
        ViewGroup viewGroupTab = (ViewGroup) tabLayout.getChildAt(0);
        int  i = 0;
        for (int tabCount = viewGroupTab.getChildCount(); i < tabCount; i++) {
            ViewGroup viewGroupTabItem = (ViewGroup) viewGroupTab.getChildAt(i);
            int j = 0;
            for (int childCount = viewGroupTabItem.getChildCount(); j < childCount; j++) {
                View view = viewGroupTabItem.getChildAt(j);
                if (view instanceof TextView) {
                    ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), "Regular.ttf"));
                }
            }
        }
    }

    /**
     * Keeps fragments and titles as parallel lists filled only by addFragment, so position i maps
     * to the i-th added pair, and getCount uses the fragment list's size.
     */
    static final class FragmentTabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        switch (reqCode) {
            case 101:
                // For code 101 the views are built regardless of grantResults; any other code is
                // ignored.
                setupViews();
                return;
            default:
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner exists only when onCreate created one, which does not happen when onCreate
        // returned early to request permissions.
        if (adView !=null)
        {
            adView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
