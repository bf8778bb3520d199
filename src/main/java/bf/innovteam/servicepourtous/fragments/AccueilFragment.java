/*
 * Shows a list of activities, opens an item's details on tap, and opens a map screen from the
 * floating button. onCreateView only finds the views. onActivityCreated creates AQuery and an
 * empty list, starts the network load, installs the adapter and the listeners, and then fills the
 * list from the cached copy. Both loadData and loadCacheFile replace activiteItems and the
 * adapter's list together, and a successful load writes the items back to the cache.
 */
package bf.innovteam.servicepourtous.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import bf.innovteam.servicepourtous.AllActivteGoogleMapActivity;
import bf.innovteam.servicepourtous.DetailsActivity;
import bf.innovteam.servicepourtous.R;
import bf.innovteam.servicepourtous.adapters.ActiviteAdapter;
import bf.innovteam.servicepourtous.data.ActiviteItem;
import bf.innovteam.servicepourtous.data.Cache;
import bf.innovteam.servicepourtous.data.CacheFile;
import bf.innovteam.servicepourtous.json.JsonParser;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baoyz.widget.PullRefreshLayout;
import com.gc.materialdesign.views.ButtonFloat;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccueilFragment extends Fragment {

    ListView listView;
    AQuery aQuery;
    ActiviteAdapter activiteAdapter;
    PullRefreshLayout layout;
    ArrayList<ActiviteItem> activiteItems;

    ButtonFloat btnMap;



    public static AccueilFragment newInstance() {

        AccueilFragment fragment = new AccueilFragment();

        return fragment;
    }

    public AccueilFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_accueil, container, false);

        listView = (ListView) v.findViewById(R.id.accueilListView);
        btnMap = (ButtonFloat) v.findViewById(R.id.btnMap);
        layout = (PullRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        aQuery = new AQuery(getActivity());
        activiteItems = new ArrayList<>();

        loadData();

        activiteAdapter = new ActiviteAdapter(getActivity(), activiteItems);
        // The ActiviteAdapter is wrapped first in a fade-in adapter and then in a
        // swing-from-bottom animation adapter. setAbsListView gives the outer adapter the list it
        // animates, and only that outer adapter is set on the list view.
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(activiteAdapter);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(animationAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(getActivity(), DetailsActivity.class);
                // The position indexes activiteItems, which matches the rows because each reload
                // replaces this field and the adapter list together. The item's ActiviteData goes
                // to DetailsActivity under DETAILS_DATA.
                detailIntent.putExtra("DETAILS_DATA", activiteItems.get(position).getData());
                startActivity(detailIntent);
            }
        });

        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-runs the same request, and the callback stops the spinner.
                loadData();
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(getActivity(), AllActivteGoogleMapActivity.class);
                startActivity(mapIntent);
            }
        });


        // Shows the copy saved by an earlier successful load while the new request is pending.
        loadCacheFile();
    }


    private void loadData(){


        // Posts idUser 0 to the ToutesLesActivites.php script under the base URL from the
        // url_local_hotspot string resource.
        String url = getString(R.string.url_local_hotspot)+"process/ToutesLesActivites.php";
        Map<String, Object> params = new HashMap<>();
        params.put("idUser", 0);
        aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json != null) {
                    try {
                        String statut = json.getString("statut");
                        // The check ignores case, so ok, OK and Ok all count as success; any other
                        // value shows the retry toast.
                        if (statut.equalsIgnoreCase("ok")) {
                            activiteItems = JsonParser.parse(json);
                            activiteAdapter.setActivites(activiteItems);

                            CacheFile file = new CacheFile();
                            file.setItems(activiteItems);
                            // The parsed items are wrapped in a CacheFile and saved under the same
                            // data key that loadCacheFile reads.
                            Cache.saveData(getActivity(), "data", file, false);

                        } else {
                            Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Veuillez recommencer plus tard.", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Veuillez recommencer plus tard.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(aQuery.getContext(), "Impossible de charger les données ! Verifiez que vous êtes bien connecté à internet puis réessayer.", Toast.LENGTH_LONG).show();

                }

                // Runs after every outcome, so the pull-to-refresh spinner stops even after an
                // error.
                layout.setRefreshing(false);
            }
        });
    }


    private void loadCacheFile(){
        CacheFile file = (CacheFile) Cache.readData(getActivity(), "data");
        if(file!=null){
            // When readData returns null, the current list stays as it is.
            activiteItems = file.getItems();
            activiteAdapter.setActivites(file.getItems());
        }
    }

}
