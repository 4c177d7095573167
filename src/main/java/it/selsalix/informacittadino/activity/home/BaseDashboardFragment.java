/*
 * The owner sets the config and swipe visibility before the view is built, and onCreateView turns
 * each config entry into a button. A button's click asks ActionFactory for an Intent built from
 * the entry and starts it. An entry with "badge" registers a BadgeUpdaterListener with
 * BadgeLoader, which sets the current count at once. The swipe button switches
 * HomeSliderActivity's pager between pages 0 and 1, so the page must be hosted by that activity.
 */
package it.selsalix.informacittadino.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.readystatesoftware.viewbadger.BadgeView;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.badge.BadgeLoader;
import it.selsalix.informacittadino.badge.BadgeUpdaterListener;
import it.selsalix.informacittadino.config.ActionFactory;
import it.selsalix.informacittadino.util.ResourceUtil;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dashboard page: one button per config entry and a button turning the pager to the other page.
 * The config and the swipe button's visibility are kept in the saved state, so a page restored by
 * the FragmentManager shows the same buttons.
 */
public abstract class BaseDashboardFragment extends Fragment {

    private static final String TAG = BaseDashboardFragment.class.toString();
    private static final String BUTTONS = "buttons";
    private static final String SWIPE_VISIBILITY = "swipe_visibility";

    @Inject
    ActionFactory actionFactory;
    @Inject
    BadgeLoader badgeLoader;

    /**
     * Starts empty, so a page with no config shows only the swipe button.
     */
    private JSONArray buttonConfig = new JSONArray();
    private int swipeButtonVisibility = View.VISIBLE;
    private View swipeButton;

    public abstract int getTitleId();

    protected abstract int getSwipeTextId();

    /**
     * Read only in onCreateView, so a view that is already built keeps its buttons.
     */
    public void setButtonConfig(JSONArray buttonConfig) {
        this.buttonConfig = buttonConfig;
    }

    /**
     * Kept for later views and the saved state, and applied at once if the view exists.
     */
    public void setSwipeButtonVisibility(int visibility) {
        swipeButtonVisibility = visibility;
        if (swipeButton != null) {
            swipeButton.setVisibility(visibility);
        }
    }

    /**
     * Injected on attach, so actionFactory and badgeLoader are set before onCreateView uses them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((InformaCittadinoApplication) getActivity().getApplication()).inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored page takes its config from the saved state, replacing any config set on it
        // before onCreate.
        if (savedInstanceState != null) {
            try {
                // A missing key gives "[]", so no buttons.
                buttonConfig = new JSONArray(savedInstanceState.getString(BUTTONS, "[]"));
            } catch (JSONException e) {
                // On bad JSON the config stays as it was, which is empty for a page the
                // FragmentManager recreated.
                e.printStackTrace();
            }
            swipeButtonVisibility = savedInstanceState.getInt(SWIPE_VISIBILITY, View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUTTONS, buttonConfig.toString());
        outState.putInt(SWIPE_VISIBILITY, swipeButtonVisibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        ViewGroup buttons = view.findViewById(R.id.dashboard_buttons);
        // optJSONObject gives null for an entry that is not an object, such as a string, so that
        // entry is skipped instead of failing the whole page.
        for (int i = 0; i < buttonConfig.length(); i++) {
            JSONObject entry = buttonConfig.optJSONObject(i);
            if (entry != null) {
                addButton(buttons, entry);
            }
        }

        // Kept in a field so setSwipeButtonVisibility can change the shown button.
        swipeButton = view.findViewById(R.id.swipe_button);
        ((Button) swipeButton).setText(getSwipeTextId());
        swipeButton.setVisibility(swipeButtonVisibility);
        swipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewPager pager = ((HomeSliderActivity) getActivity()).getViewPager();
                // Page 0 goes to 1 and any other page goes to 0, so this assumes a pager of two
                // pages.
                pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0, true);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so later visibility changes go only to the field; the next view picks up the
        // stored value.
        swipeButton = null;
        super.onDestroyView();
    }

    private void addButton(ViewGroup buttons, final JSONObject entry) {
        Button button = new Button(getActivity());
        button.setText(ResourceUtil.getString(getActivity(), entry.optString("title")));
        int icon = ResourceUtil.getResourceByName(getActivity(), entry.optString("icon"), "drawable");
        // The icon goes above the text.
        button.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ActionFactory throws when the class cannot be found or the entry has no
                    // title; the error is logged and the click does nothing.
                    startActivity(actionFactory.build(getActivity(), entry));
                } catch (JSONException | ClassNotFoundException e) {
                    Log.e(TAG, "Cannot open " + entry.optString("class"), e);
                }
            }
        });
        // Added before the badge, which wraps the button inside its parent.
        buttons.addView(button);

        // optString gives an empty string when the entry has no "badge", so no badge is added.
        String badgeType = entry.optString("badge");
        if (!badgeType.isEmpty()) {
            // Each onCreateView registers a new listener for each badged button.
            badgeLoader.addListener(badgeType, new BadgeUpdaterListener(new BadgeView(getActivity(), button)));
        }
    }
}
