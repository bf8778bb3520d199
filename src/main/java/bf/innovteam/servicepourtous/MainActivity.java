/*
 * Sets up the main ViewPager. Its FragmentPagerAdapter builds the home fragment for page 0, the
 * categories fragment for page 1 and the "Mes activités" fragment for any later page. TITRES gives
 * both the tab titles and the page count.
 */
package bf.innovteam.servicepourtous;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import bf.innovteam.servicepourtous.fragments.AccueilFragment;
import bf.innovteam.servicepourtous.fragments.CategoriesFragment;
import bf.innovteam.servicepourtous.fragments.MesActivitesFragment;

/**
 * Start screen: the three sections as swipeable tabs.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * The titles are in page order. The array's length is the page count, so a fourth title would
     * get another MesActivitesFragment through the default case.
     */
    private static final String[] TITRES = {"Accueil", "Catégories", "Mes activités"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The three sections stay alive, so each keeps its list and gets its results.
        pager.setOffscreenPageLimit(2);
        // The FragmentPagerAdapter asks getItem only for a page whose fragment is not already held
        // by the fragment manager.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return AccueilFragment.newInstance();
                    case 1:
                        return CategoriesFragment.newInstance();
                    default:
                        // Covers position 2 and any position past it.
                        return MesActivitesFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TITRES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITRES[position];
            }
        });
    }
}
