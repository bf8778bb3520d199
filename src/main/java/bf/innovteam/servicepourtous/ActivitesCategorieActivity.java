/*
 * Shows the activities of one category, received in the launching intent's extras under
 * "categorie", in an animated list. The list is first filled from a cache entry keyed by the
 * category's libelle. loadData then asks the server for a fresh list, and pull-to-refresh repeats
 * that same request. An "ok" reply replaces the adapter's items and rewrites that cache entry.
 * Tapping a row opens DetailsActivity with that item's data, and the floating button opens the
 * category map with the same category.
 */
package bf.innovteam.servicepourtous;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.adapters.ActiviteAdapter;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;
import bf.innovteam.servicepourtous.data.Categorie;
import bf.innovteam.servicepourtous.json.JsonParser;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baoyz.widget.PullRefreshLayout;
import com.gc.materialdesign.views.ButtonFloat;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitesCategorieActivity extends ActionBarActivity {

    PullRefreshLayout layout;
    /**
     * Read from the extras: its libelle serves as screen title and cache key, and its id as the
     * request parameter.
     */
    private Categorie curCategorie;
    ListView listView;
    AQuery aQuery;
    ActiviteAdapter activiteAdapter;

    /**
     * Backs the adapter, and item clicks index into it by position, so it is reassigned whenever
     * the adapter is handed a new list.
     */
    ArrayList<ActiviteItem> activiteItems;
    ButtonFloat btnMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activites_categorie);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = this.getIntent().getExtras();
        // Without extras there is no category to show, so the screen closes and the else branch
        // skips all setup.
        if(b == null)
        {
            finish();
        }
        else
        {
            // Callers must put a Categorie under "categorie", as the map screens' launcher below
            // does with the same key.
            curCategorie = (Categorie)b.getSerializable("categorie");

            setTitle(curCategorie.libelle);

            listView = (ListView) findViewById(R.id.activitesCategorieListView);
            btnMap = (ButtonFloat) findViewById(R.id.btnMap);
            layout = (PullRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            aQuery = new AQuery(this);

            activiteItems = new ArrayList<ActiviteItem>();

            // The cached list is shown before the network request so the screen has the last saved
            // result at once; a null cf, meaning nothing cached, leaves the empty list.
            CacheFile cf = (CacheFile) Cache.readData(this, curCategorie.libelle);
            if(cf != null)
            {
                activiteItems = cf.getItems();

                // A cache file may hold no list; an empty list keeps the adapter and the click
                // listener from seeing null.
                if(activiteItems == null)
                {
                    activiteItems = new ArrayList<ActiviteItem>();
                }
            }

            activiteAdapter = new ActiviteAdapter(this, activiteItems);

            // activiteAdapter is wrapped twice, fade then swing-in from the bottom; the outer
            // wrapper is told its list view and set on it, while data updates still go through
            // activiteAdapter.
            AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(activiteAdapter);
            SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
            swingBottomInAnimationAdapter.setAbsListView(listView);
            listView.setAdapter(swingBottomInAnimationAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    Intent it = new Intent(getApplicationContext(), DetailsActivity.class);
                    // Position i is used directly as an index into activiteItems, the same list
                    // last given to activiteAdapter.
                    it.putExtra("DETAILS_DATA", activiteItems.get(i).getData());
                    startActivity(it);
                }
            });

            // A pull reruns the network load; loadData's callback clears the refresh indicator on
            // every outcome.
            layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData();
                }
            });

            btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getApplicationContext(), CategoriesActivteGoogleMapActivity.class);
                    it.putExtra("categorie", curCategorie);
                    startActivity(it);
                }
            });

            loadData();
        }
    }

    /**
     * Builds the URL from a base string resource plus the category id, e.g. id 5 ends in
     * "process/ActivitesParCategorie.php?idUser=0&id=5", then requests it asynchronously and
     * handles the reply in the callback.
     */
    private void loadData(){
        String url = getString(R.string.url_local_hotspot)+"process/ActivitesParCategorie.php?idUser=0&id="+ curCategorie.id;
        aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // A null object means no JSON reply arrived, reported as a connectivity problem.
                if(object != null){
                    try{
                        // Only a statut of "ok", in any letter case, counts as success; a missing
                        // key throws JSONException, caught below with the same message as a
                        // refusal.
                        if(object.getString("statut").equalsIgnoreCase("ok")) {

                            // The field is replaced before the adapter is updated so that click
                            // positions and displayed rows refer to the same list.
                            activiteItems = JsonParser.parse(object);

                            activiteAdapter.setActivites(activiteItems);

                            // The fresh list is saved under the libelle, the key onCreate reads,
                            // so the next opening of this category starts from it.
                            CacheFile cf = new CacheFile();
                            cf.setItems(activiteItems);
                            Cache.saveData(ActivitesCategorieActivity.this, curCategorie.libelle, cf, false);
                        }
                        else {
                            Toast.makeText(aQuery.getContext(),
                                    "Impossible de charger les données ! Veuillez recommencer plus tard.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }catch (JSONException e){
                        Toast.makeText(aQuery.getContext(),
                                "Impossible de charger les données ! Veuillez recommencer plus tard.",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(aQuery.getContext(),
                            "Impossible de charger les données ! Verifiez que vous êtes bien connecté à internet puis réessayer.",
                            Toast.LENGTH_LONG).show();
                }

                // Reached on every path, so the refresh indicator stops after success, server
                // refusal, parse error or no reply.
                layout.setRefreshing(false);
            }
        });
    }

    private void loadCacheFile()
    {
        CacheFile cf = (CacheFile) Cache.readData(this, curCategorie.libelle);

        if(cf != null)
        {
            activiteAdapter.setActivites(activiteItems);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in onCreate closes this screen; the item is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
