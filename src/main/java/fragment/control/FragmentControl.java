/*
 * Static helpers that open and close screens by running fragment transactions on a FragmentManager
 * the caller passes in. Most show methods build a fragment, set its pane flag, toolbar host or
 * destroy listener, then hand it to showFragment. showFragment replaces the given container's
 * content and, when asked, records the transaction on the back stack under the same tag, and these
 * back-stack names are what the close methods later match. The nested SettingsFragmentControl and
 * LibraryFragmentControl go through showFragmentInPane, which picks the multi- or single-pane
 * container. Most show methods catch and log failures, a null manager included, while
 * closeFragment and closeAllFragments let the NullPointerException reach the caller.
 */
package fragment.control;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;
import com.welretor.audioswipe.views.fragments.EqualiserFragment;
import com.welretor.audioswipe.views.fragments.SearchFragment;
import com.welretor.audioswipe.views.fragments.dashboard.DashboardMenuFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AlbumFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AlbumsFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AllAudioFragment;
import com.welretor.audioswipe.views.fragments.standard.library.ArtistFragment;
import com.welretor.audioswipe.views.fragments.standard.library.ArtistsFragment;
import com.welretor.audioswipe.views.fragments.standard.library.BaseFragment;
import com.welretor.audioswipe.views.fragments.standard.library.FolderFragment;
import com.welretor.audioswipe.views.fragments.standard.library.FoldersFragment;
import com.welretor.audioswipe.views.fragments.standard.library.LibraryFragment;
import com.welretor.audioswipe.views.fragments.standard.library.MediaRoutesFragment;
import com.welretor.audioswipe.views.fragments.standard.library.MultiSelectFragment;
import com.welretor.audioswipe.views.fragments.standard.library.PlaylistFragment;
import com.welretor.audioswipe.views.fragments.standard.library.PlaylistsFragment;
import com.welretor.audioswipe.views.fragments.standard.library.QueueFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.ExtraSettingsFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.GeneralSettingsFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.HelpSettingsFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.LibrarySettingsFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.SettingsMenuFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsFragment;

import app.callbacks.DestroyListener;
import app.callbacks.PairCallback;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class FragmentControl {
    /**
     * Pops the entry named tag together with every entry stacked above it. No try block here, so a
     * null manager throws to the caller.
     */
    public static void closeFragment(FragmentManager fm, String tag) {
        AppLogger.logDebug("FragmentControl.", "Closing fragment: " + tag);
        requireFragmentManager(fm);
        fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * A null manager or an empty back stack is not an error here: it returns false and pops
     * nothing. True means one pop was requested; the manager carries it out asynchronously.
     */
    public static boolean popBackStack(FragmentManager fm) {
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Keeps only entries named AudioControlFragment, matched ignoring case. That is the name
     * showOverlayAudioControl stacks under; showAudioControlFragment adds no entry, so it is not
     * affected by back-stack pops either way.
     */
    public static void closeAllFragments(FragmentManager fm) {
        AppLogger.logDebug("FragmentControl.", "Closing all fragments.");
        requireFragmentManager(fm);
        closeAllFragmentsExcept(fm, "AudioControlFragment");
    }

    /**
     * Tag matching ignores case. The loop runs from the top entry down to index 0. Closing an
     * entry pops every entry above it too, so a kept entry stays only below all closed ones.
     */
    public static void closeAllFragmentsExcept(FragmentManager fm, String... fragmentTagsToKeep) {
        AppLogger.logDebug("FragmentControl.", "Closing all fragments but " + Arrays.toString(fragmentTagsToKeep));
        requireFragmentManager(fm);
        // Pops are queued rather than run at once, so the count and indices read in this loop
        // still describe the stack as it was on entry. Example: stack [Library, AudioControl,
        // Search] keeping AudioControl: i=2 closes Search, i=1 keeps AudioControl, and i=0 closes
        // Library, whose inclusive pop also takes AudioControl above it.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            boolean shouldClose = true;
            for (String fragmentTag : fragmentTagsToKeep) {
                if (fm.getBackStackEntryAt(i).getName().equalsIgnoreCase(fragmentTag)) {
                    shouldClose = false;
                    break;
                }
            }
            if (shouldClose)
                fm.popBackStack(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * isMultiPane only reaches setMultiPane. The transaction itself is always added to the back
     * stack under "AlbumFragment".
     */
    public static void showAlbumFragment(FragmentManager fm, ListItem item, boolean isMultiPane, PairCallback toolbarHost) {
        try {
            BaseFragment albumFragment = AlbumFragment.newInstance(item);
            albumFragment.setMultiPane(isMultiPane);
            albumFragment.setToolbarHost(toolbarHost);
            // Replaces the single-pane container; the entry name AlbumFragment is what
            // closeFragment must be given to remove this screen.
            showFragment(fm, albumFragment, "AlbumFragment", R.id.single_pane_fragment_container, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the album fragment: " + e);
        }
    }

    /**
     * Same steps as showAlbumFragment: isMultiPane reaches only setMultiPane, and the entry goes
     * into the single-pane container under the name ArtistsFragment, which is the name
     * closeFragment must match.
     */
    public static void showArtistFragment(FragmentManager fm, ListItem item, boolean isMultiPane, PairCallback toolbarHost) {
        try {
            BaseFragment artistFragment = ArtistFragment.newInstance(item);
            artistFragment.setMultiPane(isMultiPane);
            artistFragment.setToolbarHost(toolbarHost);
            showFragment(fm, artistFragment, "ArtistsFragment", R.id.single_pane_fragment_container, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the artist fragment: " + e);
        }
    }

    /**
     * Replaces fragmentHolder without a back-stack entry, so there is nothing for a back press or
     * the close methods to pop for this transaction.
     */
    public static void showAudioControlFragment(FragmentManager fm) {
        try {
            Fragment newAudioControl = new AudioControlFragment();
            showFragment(fm, newAudioControl, "AudioControlFragment", R.id.fragmentHolder, false);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the audio control fragment: " + e);
        }
    }

    /**
     * TITLE, SUB_TITLE and OVERLAY=true are set as fragment arguments before the commit. Unlike
     * showAudioControlFragment, the transaction is stacked under AudioControlFragment, the one
     * name closeAllFragments keeps.
     */
    public static void showOverlayAudioControl(FragmentManager fm, String title, String subTitle) {
        try {
            Fragment newAudioControl = new AudioControlFragment();
            Bundle audioControlArgs = new Bundle();
            audioControlArgs.putString("TITLE", title);
            audioControlArgs.putString("SUB_TITLE", subTitle);
            audioControlArgs.putBoolean("OVERLAY", true);
            newAudioControl.setArguments(audioControlArgs);
            showFragment(fm, newAudioControl, "AudioControlFragment", R.id.fragmentHolder, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the audio control fragment: " + e);
        }
    }

    /**
     * Not added to the back stack, so no close method or back press can pop it; its tag only names
     * the fragment inside the manager.
     */
    public static void showDashboardMenu(FragmentManager fm) {
        try {
            Fragment dbMenuFragment = DashboardMenuFragment.newInstance();
            showFragment(fm, dbMenuFragment, "DashboardMenuFr.", R.id.fragmentHolder, false);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the library fragment: " + e);
        }
    }

    /**
     * The destroy listener lambda forwards the fragment's destruction to destroyListener. With a null
     * listener, it only logs.
     */
    public static void showEqualiserFragment(FragmentManager fm, DestroyListener destroyListener) {
        try {
            BaseFragment equaliserFragment = new EqualiserFragment();
            equaliserFragment.setDestroyListener(() -> {
                AppLogger.logInfo("FragmentControl.", "Equaliser fragment destroyed.");
                if (destroyListener != null)
                    destroyListener.onDestroy();
            });
            // Stacked in fragmentHolder under EqualiserFragment; the destroy listener is attached
            // before the commit, so it is set before the transaction runs.
            showFragment(fm, equaliserFragment, "EqualiserFragment", R.id.fragmentHolder, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the equaliser fragment: " + e);
        }
    }

    /**
     * isMultiPane only reaches setMultiPane; the transaction is always stacked under "FolderFragment".
     */
    public static void showFolderFragment(FragmentManager fm, ListItem item, boolean isMultiPane, PairCallback toolbarHost) {
        try {
            BaseFragment folderFragment = FolderFragment.newInstance(item);
            folderFragment.setMultiPane(isMultiPane);
            folderFragment.setToolbarHost(toolbarHost);
            showFragment(fm, folderFragment, "FolderFragment", R.id.single_pane_fragment_container, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the folder fragment: " + e);
        }
    }

    /**
     * Replace removes whatever fragment the container holds before adding this one. With
     * addToStack, the back-stack entry gets the tag as its name, so closeFragment and
     * closeAllFragmentsExcept can match it and a back press undoes the replace. commit() only
     * schedules the transaction on the main thread and throws IllegalStateException once the
     * host's state is saved; callers that wrap this in a try block log that exception.
     */
    public static void showFragment(FragmentManager fm, Fragment fragment, String tag, int containerID, boolean addToStack) {
        requireFragmentManager(fm);
        FragmentTransaction ft;
        AppLogger.logDebug("FragmentControl.", "Showing fragment: " + tag);
        ft = fm.beginTransaction();
        ft.replace(containerID, fragment, tag);
        if (addToStack)
            ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Stacked under LibraryFragment in fragmentHolder, so a back press returns to the content
     * fragmentHolder held before.
     */
    public static void showLibraryFragment(FragmentManager fm) {
        try {
            Fragment libraryFragment = LibraryFragment.newInstance();
            showFragment(fm, libraryFragment, "LibraryFragment", R.id.fragmentHolder, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the library fragment: " + e);
        }
    }

    /**
     * Tags and stacks by the fragment's simple class name, so a GeneralSettingsFragment gets the
     * entry name GeneralSettingsFragment, and picks the multi-pane container when isMultiPane is
     * true. Failures are logged here and never reach the caller, so the wrapping try blocks in the
     * nested classes only guard building the fragment.
     */
    private static void showFragmentInPane(FragmentManager fragmentManager, Fragment newFragment, boolean isMultiPane) {
        try {
            showFragment(fragmentManager, newFragment, newFragment.getClass().getSimpleName(),
                    (isMultiPane) ?
                            R.id.multi_pane_fragment_container :
                            R.id.single_pane_fragment_container,
                    true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Unable to show the fragment: " + newFragment.getTag());
        }
    }

    /**
     * Always stacked under "MultiSelectFragment"; isMultiPane only reaches setMultiPane.
     */
    public static void showMultiSelectFragment(FragmentManager fragmentManager, ListItem item,
                                               ArrayList<AudioItem> contentItems,
                                               ArrayList<AudioItem> sourceItems,
                                               MultiSelectFragment.OnItemsAddedListener callback,
                                               boolean isMultiPane) {
        try {
            MultiSelectFragment multiSelectFragment = MultiSelectFragment.newInstance(item, contentItems, sourceItems);
            multiSelectFragment.setMultiPane(isMultiPane);
            multiSelectFragment.setItemsAddedCallback(callback);
            // Goes into the single-pane container whatever isMultiPane says, and the callback is
            // set before the commit.
            showFragment(fragmentManager, multiSelectFragment, "MultiSelectFragment", R.id.single_pane_fragment_container, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the playlist fragment: " + e);
        }
    }

    /**
     * Always stacked under "PlaylistFragment"; isMultiPane only reaches setMultiPane.
     */
    public static void showPlaylistFragment(FragmentManager fm, ListItem item, boolean isMultiPane, PairCallback toolbarHost) {
        try {
            BaseFragment playlistFragment = PlaylistFragment.newInstance(item);
            playlistFragment.setMultiPane(isMultiPane);
            playlistFragment.setToolbarHost(toolbarHost);
            showFragment(fm, playlistFragment, "PlaylistFragment", R.id.single_pane_fragment_container, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the playlist fragment: " + e);
        }
    }

    /**
     * Uses fragmentOverlayHolder, so the fragment in fragmentHolder stays in place underneath; the
     * entry is stacked under SearchFragment.
     */
    public static void showSearchFragment(FragmentManager fm) {
        try {
            Fragment searchFragment = SearchFragment.newInstance();
            showFragment(fm, searchFragment, "SearchFragment", R.id.fragmentOverlayHolder, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the search fragment: " + e);
        }
    }

    /**
     * Same wrapping as showEqualiserFragment: the lambda logs, then forwards to destroyListener
     * only when it is not null. Stacked in fragmentHolder under SettingsMenuFr.
     */
    public static void showSettingsMenu(FragmentManager fm, DestroyListener destroyListener) {
        try {
            BaseFragment settingsFragment = new SettingsMenuFragment();
            settingsFragment.setDestroyListener(() -> {
                AppLogger.logInfo("FragmentControl.", "Destroying the settings fragment.");
                if (destroyListener != null)
                    destroyListener.onDestroy();
            });
            showFragment(fm, settingsFragment, "SettingsMenuFr", R.id.fragmentHolder, true);
        } catch (Exception e) {
            AppLogger.logError("FragmentControl.", "Could not show the settings fragment: " + e);
        }
    }

    /**
     * Turns a null manager into a NullPointerException with a message before any transaction or
     * back-stack call; the show methods' try blocks log it, the close methods let it escape.
     */
    private static void requireFragmentManager(@Nullable FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            throw new NullPointerException("FragmentManager is null.");
        }
    }

    /**
     * Each method creates a fresh settings fragment and hands it to showFragmentInPane, which
     * stacks it under its class name in the pane isMultiPane selects.
     */
    public static class SettingsFragmentControl {
        public static void showExtraSettings(FragmentManager fm, boolean isMultiPane) {
            try {
                ExtraSettingsFragment extraSettings = new ExtraSettingsFragment();
                FragmentControl.showFragmentInPane(fm, extraSettings, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the extra settings fragment: " + e);
            }
        }

        public static void showGeneralSettings(FragmentManager fm, boolean isMultiPane) {
            try {
                GeneralSettingsFragment generalSettings = new GeneralSettingsFragment();
                FragmentControl.showFragmentInPane(fm, generalSettings, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the general settings fragment: " + e);
            }
        }

        public static void showHelpSettings(FragmentManager fm, boolean isMultiPane) {
            try {
                HelpSettingsFragment helpSettings = new HelpSettingsFragment();
                FragmentControl.showFragmentInPane(fm, helpSettings, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the help settings fragment: " + e);
            }
        }

        public static void showLibrarySettings(FragmentManager fm, boolean isMultiPane) {
            try {
                LibrarySettingsFragment librarySettings = new LibrarySettingsFragment();
                FragmentControl.showFragmentInPane(fm, librarySettings, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the library settings fragment: " + e);
            }
        }

        public static void showVisualSettings(FragmentManager fm, boolean isMultiPane) {
            try {
                VisualSettingsFragment visualSettings = new VisualSettingsFragment();
                FragmentControl.showFragmentInPane(fm, visualSettings, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the visual settings fragment: " + e);
            }
        }
    }

    /**
     * Opens the top-level library lists. Unlike the single-item screens in the outer class, these
     * go into the pane chosen by isMultiPane, and the albums and artists lists also get the flag
     * through newInstance.
     */
    public static class LibraryFragmentControl {
        public static void showAlbumsLibrary(FragmentManager fm, boolean isMultiPane, PairCallback toolbarHost) {
            try {
                BaseFragment albumsFragment = AlbumsFragment.newInstance(isMultiPane);
                albumsFragment.setToolbarHost(toolbarHost);
                FragmentControl.showFragmentInPane(fm, albumsFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the albums library fragment: " + e);
            }
        }

        public static void showAllSongsLibrary(FragmentManager fm, boolean isMultiPane, PairCallback toolbarHost) {
            try {
                BaseFragment songsFragment = AllAudioFragment.newInstance();
                songsFragment.setToolbarHost(toolbarHost);
                FragmentControl.showFragmentInPane(fm, songsFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the all songs library fragment: " + e);
            }
        }

        public static void showArtistsLibrary(FragmentManager fm, boolean isMultiPane, PairCallback toolbarHost) {
            try {
                BaseFragment artistsFragment = ArtistsFragment.newInstance(isMultiPane);
                artistsFragment.setToolbarHost(toolbarHost);
                FragmentControl.showFragmentInPane(fm, artistsFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the artists library fragment: " + e);
            }
        }

        public static void showFoldersLibrary(FragmentManager fm, boolean isMultiPane, PairCallback toolbarHost) {
            try {
                BaseFragment foldersFragment = new FoldersFragment();
                foldersFragment.setToolbarHost(toolbarHost);
                FragmentControl.showFragmentInPane(fm, foldersFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the folders library fragment: " + e);
            }
        }

        /**
         * setMultiPane is called only when the flag is true, so false leaves the fragment's own
         * default.
         */
        public static void showMediaRoutesLibrary(FragmentManager fm, boolean isMultiPane) {
            try {
                BaseFragment mediaRoutesFragment = MediaRoutesFragment.newInstance();
                if (isMultiPane)
                    mediaRoutesFragment.setMultiPane(isMultiPane);
                FragmentControl.showFragmentInPane(fm, mediaRoutesFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the media routes library fragment: " + e);
            }
        }

        public static void showPlaylistsLibrary(FragmentManager fm, boolean isMultiPane, PairCallback toolbarHost) {
            try {
                BaseFragment playlistsFragment = new PlaylistsFragment();
                playlistsFragment.setToolbarHost(toolbarHost);
                FragmentControl.showFragmentInPane(fm, playlistsFragment, isMultiPane);
            } catch (Exception e) {
                AppLogger.logError("FragmentControl.", "Could not show the playlists library fragment: " + e);
            }
        }

        /**
         * No try block here: exceptions from QueueFragment.newInstance or setToolbarHost reach the
         * caller, while showFragmentInPane still logs failures of the transaction itself.
         */
        public static void showQueueLibrary(FragmentManager fm, ArrayList<AudioItem> itemList, int resume, boolean isMultiPane, PairCallback toolbarHost) {
            // itemList and resume are handed unchanged to QueueFragment.newInstance.
            BaseFragment queueFragment = QueueFragment.newInstance(itemList, resume);
            queueFragment.setToolbarHost(toolbarHost);
            FragmentControl.showFragmentInPane(fm, queueFragment, isMultiPane);
        }
    }
}
