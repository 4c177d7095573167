package it.selsalix.informacittadino.activity.alerts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.badge.BadgeLoader;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.entity.News;

import javax.inject.Inject;

/**
 * The news of one list type (new_alerts, old_alerts or a news type), title and text per row.
 * The list is read again on resume and each time its page becomes the visible one.
 */
public class AlertListFragment extends ListFragment {

    @Inject
    Database database;
    @Inject
    BadgeLoader badgeLoader;

    private ArrayAdapter<News> adapter;
    private String scrollToId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((InformaCittadinoApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollToId = getArguments().getString("news_id");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<News>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                News news = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(news.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(Html.fromHtml(news.getText()));
                return row;
            }
        };
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posted, so that the tab just left has archived its alerts first, whichever of the tab
        // and the pager moved.
        if (isVisibleToUser && getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        loadList();
                    }
                }
            });
        }
    }

    private void loadList() {
        adapter.clear();
        adapter.addAll(database.getList(getArguments().getString(AlertsActivity.ALERT_TYPE)));
        for (int i = 0; scrollToId != null && i < adapter.getCount(); i++) {
            if (scrollToId.equals(adapter.getItem(i).getId())) {
                getListView().setSelection(i);
                scrollToId = null;
            }
        }
    }

    /**
     * Needs only the arguments and the injected fields, so it also works on a fragment that was
     * never shown.
     */
    public void setAlertsAsArchived() {
        if ("new_alerts".equals(getArguments().getString(AlertsActivity.ALERT_TYPE))) {
            database.archiveNewAlerts();
            badgeLoader.refresh("alert");
        }
    }
}
