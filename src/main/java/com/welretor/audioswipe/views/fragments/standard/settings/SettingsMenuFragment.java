/*
 * List fragment of settings categories that opens the chosen category's settings fragment through
 * FragmentControl. Category names and icon ids come from two parallel array resources, and a
 * selection is dispatched by comparing the item title with the localized category titles. In
 * multi-pane mode it highlights the chosen row, pops the previous detail before each open, and
 * opens the first category by default. It registers with the activity as a close-fragment
 * listener, and checking isEnabled on it pops the back stack as a side effect.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;

import java.util.ArrayList;

/**
 * Settings category list. If the layout has a multi_pane_fragment_container, the fragment is
 * multi-pane and opens each chosen category beside the list. Otherwise each category is opened on
 * its own.
 */
public class SettingsMenuFragment extends BaseFragment implements ViewEventListener, StateProvider {

    private static final String TAG_PREFIX = "SettingsMenuFr";
    /**
     * Created in onCreate, before onCreateView, so setCategories and setupRecyclerView can both
     * use it.
     */
    private RecyclerViewAdapter recyclerViewAdapter;

    /**
     * Filled from the rvList view by the generated SettingsMenuFragment_ViewBinding.
     */
    @BindView(R.id.rvList)
    public RecyclerView recyclerView;

    /**
     * Automatically close the fragment if needed.
     */
    private boolean popBackStackIfNeeded() {
        // Single pane always pops. Multi pane pops only when more than one back stack
        // entry exists, so the one detail pane beside the list stays. Returns whether a pop
        // happened.
        boolean shouldPop = true;
        // For example, in multi-pane with two back stack entries, one is popped and true is
        // returned; with a single entry nothing is popped and false is returned.
        if (isMultiPane()) {
            int entryCount = getFragmentManager().getBackStackEntryCount();
            if (entryCount <= 1) {
                shouldPop = false;
            }
        }

        if (shouldPop) {
            getFragmentManager().popBackStack();
        }

        return shouldPop;
    }

    /**
     * Load the categories.
     */
    private ArrayList<ListItem> loadCategories() {
        // Both arrays must list the categories in the same order, because icon i is paired with
        // name i; a missing icon id becomes -1.
        String[] categories = getActivity().getResources().getStringArray(R.array.settings_categories);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.settings_category_icons);

        ArrayList<ListItem> categoryList = new ArrayList<ListItem>();
        try {
            for (int i = 0; i < categories.length; i++) {
                categoryList.add(new ListItem(typedArray.getResourceId(i, -1), categories[i]));
            }

            // recycle releases the TypedArray once the loop has read every icon id.
            typedArray.recycle();
        } catch (Exception ex) {
            AppLogger.logError(TAG_PREFIX, "Failed to load the category resources: " + ex);
        }

        return categoryList;
    }

    /**
     * Setup multi pane.
     */
    private void setupMultiPane() {
        AppLogger.logDebug(TAG_PREFIX, "Multi menu pane created.");
        // The flag is set before openDefaultCategory, so onItemSelected sees multi-pane and passes
        // true to FragmentControl.
        setMultiPane(true);

        openDefaultCategory();
    }

    /**
     * Setup the adapter to use underneath.
     */
    private void setupAdapter() {
        // No items are passed here; setCategories fills them in onCreate. This fragment is passed
        // as the adapter's ViewEventListener.
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), null, RecyclerViewAdapter.ListType.SIMPLE_2, this);
        recyclerViewAdapter.setShowIcons(false);
    }

    /**
     * Setup the recycler view.
     */
    private void setupRecyclerView(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Set which settings category is currently selected.
     *
     * @param selectedPosition - Currently selected position.
     */
    private void updateSelection(int selectedPosition) {
        if (recyclerViewAdapter != null) {
            recyclerViewAdapter.setHighlightedPosition(selectedPosition);
            // notifyDataSetChanged rebinds every row so the new highlighted position is drawn.
            recyclerViewAdapter.notifyDataSetChanged();
        } else {
            AppLogger.logError(TAG_PREFIX, "recyclerViewAdapter is null.");
        }
    }

    /**
     * Open the default category.
     *
     */
    private void openDefaultCategory() {
        // Opens the first category only when nothing but this screen is on the back stack, so returning to this
        // screen with a detail already shown does not stack another.
        int entryCount = getFragmentManager().getBackStackEntryCount();
        if (entryCount <= 1) {
            // Position 0 is the first entry of settings_categories.
            onItemSelected(0);
        }
    }

    private void openExtraSettings ()
    {
        FragmentControl.SettingsFragmentControl.showExtraSettings(getFragmentManager(), isMultiPane());
    }

    private void openGeneralSettings ()
    {
        FragmentControl.SettingsFragmentControl.showGeneralSettings(getFragmentManager(), isMultiPane());
    }

    private void openHelpSettings ()
    {
        FragmentControl.SettingsFragmentControl.showHelpSettings(getFragmentManager(), isMultiPane());
    }

    private void openLibrarySettings ()
    {
        FragmentControl.SettingsFragmentControl.showLibrarySettings(getFragmentManager(), isMultiPane());
    }

    private void openVisualSettings ()
    {
        FragmentControl.SettingsFragmentControl.showVisualSettings(getFragmentManager(), isMultiPane());
    }

    /********************************************************************************************
     *
     * Overridden methods.
     *
     *******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment receives no options menu callbacks.
        setHasOptionsMenu(true);

        ((BaseActivity)getActivity()).addCloseFragmentListener(this);

        setupAdapter();
        // Categories go into the adapter before the view exists; onCreateView later attaches this
        // same adapter to the RecyclerView.
        setCategories(loadCategories());

        ((BaseActivity)getActivity()).addCloseFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setupRecyclerView(rootView.getContext());

        // Only a layout holding multi_pane_fragment_container switches to multi-pane; otherwise
        // the flag is explicitly set to false.
        if (rootView.findViewById(R.id.multi_pane_fragment_container) != null) {
            setupMultiPane();
        } else {
            setMultiPane(false);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, the multi-pane flag is cleared and the activity is asked to refresh its
        // toolbar.
        setMultiPane(false);

        ((BaseActivity)getActivity()).refreshToolbar();
    }

    @Override
    public void onViewClicked(View view, int index) {

    }

    @Override
    public boolean isEnabled() {
        // The && chain short-circuits, so popBackStackIfNeeded, which really pops, runs only when
        // the fragment is added and the back stack is non-empty. A true result therefore means a
        // pop was made.
        return isAdded()
                && getFragmentManager().getBackStackEntryCount() > 0
                && popBackStackIfNeeded();
    }

    @Override
    public void onResume() {
        // Update the title
        setTitle(getString(R.string.settings));

        // Update the toolbar
        Toolbar toolbar = ((BaseActivity) getActivity()).getToolbar();
        if (toolbar != null) {
            toolbar.setSubtitle("");
            toolbar.setNavigationIcon(R.drawable.fm_back_arrow);
            toolbar.setNavigationContentDescription(getString(R.string.close));
        } else {
            AppLogger.logError(TAG_PREFIX, "Toolbar is null.");
        }

        super.onResume();
    }

    @Override
    public void onItemSelected(int position) {
        try {
            if (isMultiPane()) {
                // In multi-pane the current detail is popped first, so the new category takes its
                // place instead of stacking on it.
                popBackStackIfNeeded();
                updateSelection(position);
            }

            // Dispatch is by display title, so the strings in settings_categories must match these
            // title resources exactly. An out-of-range position or a null title throws, and the
            // catch below handles it.
            String title = recyclerViewAdapter.getItemTitle(position);

            if (title.equals(getString(R.string.general_settings))) {
                openGeneralSettings();
            } else if (title.equals(getString(R.string.library_settings))) {
                openLibrarySettings();
            } else if (title.equals(getString(R.string.visual_settings))) {
                    openVisualSettings();
            } else if (title.equals(getString(R.string.extra_settings))) {
                openExtraSettings();
            } else if (title.equals(getString(R.string.help_settings))) {
                openHelpSettings();
            } else {
                AppLogger.logError(TAG_PREFIX, "Unknown Settings item selected: " + title);
            }
        } catch (Exception ex) {
            AppLogger.logError(TAG_PREFIX, "Could not determine which settings item was selected. " + ex);
        }
    }

    /********************************************************************************************
     *
     * Abstract methods.
     *
     *******************************************************************************************/

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }


    /********************************************************************************************
     *
     * Public methods.
     *
     *******************************************************************************************/

    /**
     * Set the settings categories that are shown in the list.
     */
    public void setCategories(ArrayList<ListItem> categories) {
        // setupAdapter must have run first, or recyclerViewAdapter is still null.
        recyclerViewAdapter.setItems(categories);
    }

}
