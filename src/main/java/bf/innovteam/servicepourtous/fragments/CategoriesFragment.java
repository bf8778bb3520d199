/*
 * Shows categories in a grid and opens ActivitesCategorieActivity with the tapped Categorie.
 * onActivityCreated first fills the list from the copy cached under the categories key, then
 * builds the animated adapter and the click listener. It then calls getCategories, which fetches
 * the list from the server, replaces both categorieList and the adapter's list, and saves the
 * result under the same key. A failed fetch leaves the cached list on screen.
 */
package bf.innovteam.servicepourtous.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.ActivitesCategorieActivity;
import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.adapters.CategorieAdapter;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;
import bf.innovteam.servicepourtous.data.Categorie;
import bf.innovteam.servicepourtous.json.JsonParser;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private AQuery aQuery;
    private GridView gridView;

    private CategorieAdapter categorieAdapter;

    private ArrayList<Categorie> categorieList;

    /**
     * Intent extra key under which the tapped Categorie, a Serializable, is passed.
     */
    public static final String EXTRA_CATEGORIE = "categorie";

    public static CategoriesFragment newInstance() {

        CategoriesFragment fragment = new CategoriesFragment();

        return fragment;
    }

    public CategoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        gridView = (GridView) v.findViewById(R.id.categoriesGridView);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aQuery = new AQuery(getActivity());
        categorieList = new ArrayList<>();

        CacheFile cacheFile = (CacheFile)Cache.readData(getActivity(), "categories");
        if(cacheFile!=null){
            // A cache file without categories falls back to an empty list, so the adapter never
            // gets null here. With no cache file at all, the list stays the empty one created
            // above.
            categorieList = cacheFile.getCategories();
            if(categorieList==null)
                categorieList = new ArrayList<>();
        }
        categorieAdapter = new CategorieAdapter(getActivity(), categorieList);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(categorieAdapter);
        // The adapter is wrapped in fade-in and then swing-from-bottom animation adapters, and
        // setAbsListView ties the outer one to the grid.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);
        gridView.setAdapter(swingBottomInAnimationAdapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent activitesIntent = new Intent(getActivity(), ActivitesCategorieActivity.class);
                // The position indexes categorieList, which stays in step with the adapter because
                // getCategories replaces both together.
                activitesIntent.putExtra(EXTRA_CATEGORIE, categorieList.get(position));
                startActivity(activitesIntent);
            }
        });

        getCategories();
    }

    private void getCategories(){
        String url = getString(R.string.url_local_hotspot)+"process/Categories.php";
        // Sends a request with no parameters to the Categories.php script under the
        // url_local_hotspot base URL.
        aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        String statut = json.getString("statut");
                        // Success requires a statut equal to ok in any letter case; any other
                        // statut shows a toast.
                        if (statut.equalsIgnoreCase("ok")) {
                            categorieList = JsonParser.parseCategorie(json);
                            categorieAdapter.setCategories(categorieList);

                            CacheFile file = new CacheFile();
                            file.setCategories(categorieList);
                            // Saved under the same categories key that onActivityCreated reads, so
                            // the next start shows this list at once.
                            Cache.saveData(getActivity(), "categories", file, false);

                        } else {
                            Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Veuillez recommencer plus tard.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // Unlike a non-ok statut, a JSONException or a null json shows no toast
                        // and leaves the current list in place.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
