/*
 * Supplies shared event objects to the app's activities, service, fragments and broadcast
 * receivers through Dagger's Android injection. A Builder must be given a ContextModule before
 * build() creates the component, and the constructor then fills every provider field in
 * initialize. inject(AudioSwipeApplication) hands the application a dispatching injector built
 * from a map keyed by class. When an Android object is injected, its class picks a provider, whose
 * factory makes a small per-object injector that sets that object's fields. The five event
 * providers cache their first value, so every object injected by one component shares one instance
 * of each events type.
 */
package com.welretor.audioswipe.dagger.components;

import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.activities.SplashActivity;
import com.welretor.audioswipe.audioswipe.audio_player.AudioController;
import com.welretor.audioswipe.audioswipe.audio_service.AudioService;
import com.welretor.audioswipe.audioswipe.audio_service.ServiceFieldSetter;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEventsProvider;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEventsProvider;
import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.EqualiserEventsProvider;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaButtonEventsProvider;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEventsProvider;
import com.welretor.audioswipe.media_router.MediaButtonReceiver;
import com.welretor.audioswipe.media_router.ReceiverInjector;
import com.welretor.audioswipe.receivers.OnExitBroadcastReceiver;
import com.welretor.audioswipe.receivers.ReceiverMembersInjector;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;
import com.welretor.audioswipe.views.fragments.EqualiserFragment;
import com.welretor.audioswipe.views.fragments.EqualiserFragmentMembersInjector;
import com.welretor.audioswipe.views.fragments.SearchFragment;
import com.welretor.audioswipe.views.fragments.dashboard.DashboardMenuFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AlbumFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragment;
import com.welretor.audioswipe.views.fragments.standard.library.AllAudioFragment;
import com.welretor.audioswipe.views.fragments.standard.library.ArtistFragment;
import com.welretor.audioswipe.views.fragments.standard.library.FolderFragment;
import com.welretor.audioswipe.views.fragments.standard.library.LibraryFragment;
import com.welretor.audioswipe.views.fragments.standard.library.LibraryFragmentMembersInjector;
import com.welretor.audioswipe.views.fragments.standard.library.MediaRoutesFragment;
import com.welretor.audioswipe.views.fragments.standard.library.MediaRoutesFragmentMembersInjector;
import com.welretor.audioswipe.views.fragments.standard.library.PlaylistFragment;
import com.welretor.audioswipe.views.fragments.standard.library.QueueFragment;
import com.welretor.audioswipe.views.fragments.standard.library.QueueFragmentMembersInjector;
import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsFragment;
import com.welretor.audioswipe.views.fragments.standard.settings.VisualSettingsInjector;

import app.di.subcomponents.AlbumFragmentSubcomponent;
import app.di.subcomponents.AlbumPagerFragmentSubcomponent;
import app.di.subcomponents.AllAudioFragmentSubcomponent;
import app.di.subcomponents.ArtistFragmentSubcomponent;
import app.di.subcomponents.AudioControlFragmentSubcomponent;
import app.di.subcomponents.AudioServiceSubcomponent;
import app.di.subcomponents.AudioSwipeActivitySubcomponent;
import app.di.subcomponents.BaseActivitySubcomponent;
import app.di.subcomponents.ContextModule;
import app.di.subcomponents.ContextModuleProvideContextFactory;
import app.di.subcomponents.DashboardActivitySubcomponent;
import app.di.subcomponents.DashboardMenuFragmentSubcomponent;
import app.di.subcomponents.EqualiserFragmentSubcomponent;
import app.di.subcomponents.FolderFragmentSubcomponent;
import app.di.subcomponents.LibraryFragmentSubcomponent;
import app.di.subcomponents.MediaButtonReceiverSubcomponent;
import app.di.subcomponents.MediaRoutesFragmentSubcomponent;
import app.di.subcomponents.OnExitReceiverSubcomponent;
import app.di.subcomponents.PlaylistFragmentSubcomponent;
import app.di.subcomponents.QueueFragmentSubcomponent;
import app.di.subcomponents.SearchFragmentSubcomponent;
import app.di.subcomponents.VisualSettingsFragmentSubcomponent;
import app.di.subcomponents.SplashActivitySubcomponent;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Holds two kinds of state: five cached providers for the events types, read by the per-object
 * injectors, and twenty-one providers of injector factories, each feeding one entry of the
 * dispatch map. The factory and injector classes below are inner (non-static) classes, which is
 * how they read these fields and contextModule from the enclosing component without being passed
 * them.
 */
final class DaggerAudioSwipeComponent implements AudioSwipeComponent {
  /**
   * Cached after its first get(), so the base, audio-swipe and dashboard activities, the
   * AudioService and the exit receiver all receive the same AppEvents object for the life of this
   * component.
   */
  private Provider<AppEvents> appEventsProvider;

  /**
   * Read by the splash activity, the visual settings fragment and the AudioService, which
   * therefore share one MiscEvents instance.
   */
  private Provider<MiscEvents> miscEventsProvider;

  /**
   * The most widely read of the five: the AudioService, every AudioController it is given and
   * eleven of the fourteen fragment injectors take it, so all of them hold the same AudioEvents
   * object.
   */
  private Provider<AudioEvents> audioEventsProvider;

  /**
   * Passed to each new AudioController and to the media button receiver, so the controller and the
   * receiver hold one shared MediaButtonEvents object.
   */
  private Provider<MediaButtonEvents> mediaButtonEventsProvider;

  /**
   * Shared by the equaliser fragment and the AudioService; no other injector reads it.
   */
  private Provider<EqualiserEvents> equaliserEventsProvider;

  /**
   * Kept after construction because the audio service injector asks it for a Context each time it
   * builds an AudioController. It is the only module the Builder accepts.
   */
  private final ContextModule contextModule;

  /**
   * Each of the twenty-one builder providers returns a new factory object on every get(). The
   * factories hold no fields of their own, so a fresh one per dispatch costs only an allocation
   * and keeps no state between injections.
   */
  private Provider<BaseActivitySubcomponent.Builder> baseActivitySubcomponentBuilderProvider;

  private Provider<AudioSwipeActivitySubcomponent.Builder>
      audioSwipeActivitySubcomponentBuilderProvider;

  private Provider<DashboardActivitySubcomponent.Builder>
      dashboardActivitySubcomponentBuilderProvider;

  private Provider<SplashActivitySubcomponent.Builder> splashActivitySubcomponentBuilderProvider;

  private Provider<AudioServiceSubcomponent.Builder> audioServiceSubcomponentBuilderProvider;

  private Provider<AudioControlFragmentSubcomponent.Builder>
      audioControlFragmentSubcomponentBuilderProvider;

  private Provider<LibraryFragmentSubcomponent.Builder>
      libraryMenuFragmentSubcomponentBuilderProvider;

  private Provider<SearchFragmentSubcomponent.Builder> searchFragmentSubcomponentBuilderProvider;

  private Provider<QueueFragmentSubcomponent.Builder> queueFragmentSubcomponentBuilderProvider;

  private Provider<AllAudioFragmentSubcomponent.Builder>
      allAudioFragmentSubcomponentBuilderProvider;

  private Provider<AlbumPagerFragmentSubcomponent.Builder>
      albumPagerFragmentSubcomponentBuilderProvider;

  private Provider<AlbumFragmentSubcomponent.Builder> albumFragmentSubcomponentBuilderProvider;

  private Provider<ArtistFragmentSubcomponent.Builder> artistFragmentSubcomponentBuilderProvider;

  private Provider<FolderFragmentSubcomponent.Builder>
      folderFragmentSubcomponentBuilderProvider;

  private Provider<PlaylistFragmentSubcomponent.Builder>
      playlistFragmentSubcomponentBuilderProvider;

  private Provider<MediaRoutesFragmentSubcomponent.Builder>
      mediaRoutesFragmentSubcomponentBuilderProvider;

  private Provider<DashboardMenuFragmentSubcomponent.Builder>
      dashboardMenuFragmentSubcomponentBuilderProvider;

  private Provider<VisualSettingsFragmentSubcomponent.Builder>
      visualSettingsFragmentSubcomponentBuilderProvider;

  private Provider<EqualiserFragmentSubcomponent.Builder>
      equaliserFragmentSubcomponentBuilderProvider;

  private Provider<MediaButtonReceiverSubcomponent.Builder>
      mediaButtonReceiverSubcomponentBuilderProvider;

  private Provider<OnExitReceiverSubcomponent.Builder> onExitReceiverSubcomponentBuilderProvider;

  /**
   * Private, so the only way in is Builder.build(), which has already checked that contextModule
   * is non-null. initialize runs here, so every provider field is set before the component is
   * handed back.
   */
  private DaggerAudioSwipeComponent(ContextModule contextModule) {
    this.contextModule = contextModule;
    initialize(contextModule);
  }

  /**
   * Returns a Builder with no module set; contextModule(...) must be called before build(), or
   * build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * No events object is created here: DoubleCheck.provider wraps each events factory and defers
   * calling it until the first get(). The anonymous providers capture this component, which lets
   * the factories they create reach the cached event providers. A component built twice runs this
   * twice and so gets its own separate set of events objects.
   */
  private void initialize(final ContextModule contextModule) {
    // DoubleCheck stores the first value it obtains and returns it from every later get(), locking
    // so that callers on several threads still receive one object. Without the wrapper, each get()
    // would go straight to the AppEventsProvider factory.
    this.appEventsProvider = DoubleCheck.provider(AppEventsProvider.getInstance());
    this.miscEventsProvider = DoubleCheck.provider(MiscEventsProvider.getInstance());
    this.audioEventsProvider = DoubleCheck.provider(AudioEventsProvider.getInstance());
    this.mediaButtonEventsProvider =
        DoubleCheck.provider(MediaButtonEventsProvider.getInstance());
    this.equaliserEventsProvider =
        DoubleCheck.provider(EqualiserEventsProvider.getInstance());
    // An anonymous Provider rather than a field holding a single factory: get() creates a new
    // BaseActivityInjectorFactory each time the dispatcher picks this entry.
    this.baseActivitySubcomponentBuilderProvider =
        new Provider<BaseActivitySubcomponent.Builder>() {
          @Override
          public BaseActivitySubcomponent.Builder get() {
            return new BaseActivityInjectorFactory();
          }
        };
    this.audioSwipeActivitySubcomponentBuilderProvider =
        new Provider<AudioSwipeActivitySubcomponent.Builder>() {
          @Override
          public AudioSwipeActivitySubcomponent.Builder get() {
            return new AudioSwipeActivityInjectorFactory();
          }
        };
    this.dashboardActivitySubcomponentBuilderProvider =
        new Provider<DashboardActivitySubcomponent.Builder>() {
          @Override
          public DashboardActivitySubcomponent.Builder get() {
            return new DashboardActivityInjectorFactory();
          }
        };
    this.splashActivitySubcomponentBuilderProvider =
        new Provider<SplashActivitySubcomponent.Builder>() {
          @Override
          public SplashActivitySubcomponent.Builder get() {
            return new SplashActivityInjectorFactory();
          }
        };
    // Keyed under AudioService, a Service rather than an activity; the map built from these
    // providers holds services, fragments and receivers as well as activities.
    this.audioServiceSubcomponentBuilderProvider =
        new Provider<AudioServiceSubcomponent.Builder>() {
          @Override
          public AudioServiceSubcomponent.Builder get() {
            return new AudioServiceInjectorFactory();
          }
        };
    this.audioControlFragmentSubcomponentBuilderProvider =
        new Provider<AudioControlFragmentSubcomponent.Builder>() {
          @Override
          public AudioControlFragmentSubcomponent.Builder get() {
            return new AudioControlFragmentInjectorFactory();
          }
        };
    this.libraryMenuFragmentSubcomponentBuilderProvider =
        new Provider<LibraryFragmentSubcomponent.Builder>() {
          @Override
          public LibraryFragmentSubcomponent.Builder get() {
            return new LibraryMenuFragmentInjectorFactory();
          }
        };
    // The injector this factory leads to sets nothing, yet the provider still needs its entry in
    // the map so that a SearchFragment asking for injection finds a factory.
    this.searchFragmentSubcomponentBuilderProvider =
        new Provider<SearchFragmentSubcomponent.Builder>() {
          @Override
          public SearchFragmentSubcomponent.Builder get() {
            return new SearchFragmentInjectorFactory();
          }
        };
    this.queueFragmentSubcomponentBuilderProvider =
        new Provider<QueueFragmentSubcomponent.Builder>() {
          @Override
          public QueueFragmentSubcomponent.Builder get() {
            return new QueueFragmentInjectorFactory();
          }
        };
    this.allAudioFragmentSubcomponentBuilderProvider =
        new Provider<AllAudioFragmentSubcomponent.Builder>() {
          @Override
          public AllAudioFragmentSubcomponent.Builder get() {
            return new AllAudioFragmentInjectorFactory();
          }
        };
    this.albumPagerFragmentSubcomponentBuilderProvider =
        new Provider<AlbumPagerFragmentSubcomponent.Builder>() {
          @Override
          public AlbumPagerFragmentSubcomponent.Builder get() {
            return new AlbumPagerFragmentInjectorFactory();
          }
        };
    this.albumFragmentSubcomponentBuilderProvider =
        new Provider<AlbumFragmentSubcomponent.Builder>() {
          @Override
          public AlbumFragmentSubcomponent.Builder get() {
            return new AlbumFragmentInjectorFactory();
          }
        };
    this.artistFragmentSubcomponentBuilderProvider =
        new Provider<ArtistFragmentSubcomponent.Builder>() {
          @Override
          public ArtistFragmentSubcomponent.Builder get() {
            return new ArtistFragmentInjectorFactory();
          }
        };
    this.folderFragmentSubcomponentBuilderProvider =
        new Provider<FolderFragmentSubcomponent.Builder>() {
          @Override
          public FolderFragmentSubcomponent.Builder get() {
            return new FolderFragmentInjectorFactory();
          }
        };
    this.playlistFragmentSubcomponentBuilderProvider =
        new Provider<PlaylistFragmentSubcomponent.Builder>() {
          @Override
          public PlaylistFragmentSubcomponent.Builder get() {
            return new PlaylistFragmentInjectorFactory();
          }
        };
    this.mediaRoutesFragmentSubcomponentBuilderProvider =
        new Provider<MediaRoutesFragmentSubcomponent.Builder>() {
          @Override
          public MediaRoutesFragmentSubcomponent.Builder get() {
            return new MediaRoutesFragmentInjectorFactory();
          }
        };
    this.dashboardMenuFragmentSubcomponentBuilderProvider =
        new Provider<DashboardMenuFragmentSubcomponent.Builder>() {
          @Override
          public DashboardMenuFragmentSubcomponent.Builder get() {
            return new DashboardMenuFragmentInjectorFactory();
          }
        };
    this.visualSettingsFragmentSubcomponentBuilderProvider =
        new Provider<VisualSettingsFragmentSubcomponent.Builder>() {
          @Override
          public VisualSettingsFragmentSubcomponent.Builder get() {
            return new VisualSettingsFragmentInjectorFactory();
          }
        };
    this.equaliserFragmentSubcomponentBuilderProvider =
        new Provider<EqualiserFragmentSubcomponent.Builder>() {
          @Override
          public EqualiserFragmentSubcomponent.Builder get() {
            return new EqualiserFragmentInjectorFactory();
          }
        };
    // Broadcast receivers get providers too; this one leads to an injector that hands
    // MediaButtonReceiver the shared MediaButtonEvents.
    this.mediaButtonReceiverSubcomponentBuilderProvider =
        new Provider<MediaButtonReceiverSubcomponent.Builder>() {
          @Override
          public MediaButtonReceiverSubcomponent.Builder get() {
            return new MediaButtonReceiverInjectorFactory();
          }
        };
    this.onExitReceiverSubcomponentBuilderProvider =
        new Provider<OnExitReceiverSubcomponent.Builder>() {
          @Override
          public OnExitReceiverSubcomponent.Builder get() {
            return new OnExitReceiverInjectorFactory();
          }
        };
  }

  /**
   * The only public entry point besides the builder. It stores a dispatching injector on the
   * application, and that injector is what carries the map of factories to the rest of the app.
   */
  @Override
  public void inject(AudioSwipeApplication application) {
    injectApplication(application);
  }

  /**
   * Returns the application it was given. Each call builds a fresh DispatchingAndroidInjector and
   * a fresh map, though the events objects reached through them stay the same because the event
   * providers cache their values.
   */
  private AudioSwipeApplication injectApplication(AudioSwipeApplication application) {
    ActivityInjectorSetter.setActivityInjector(application, getDispatchingAndroidInjector());
    return application;
  }

  /**
   * The second map is empty, so each lookup is served by the class-keyed map from
   * activityInjectors().
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(
        activityInjectors(), Collections.emptyMap());
  }

  // Injector factories keyed by the Android class they inject.
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> activityInjectors() {
    // Dagger's dispatcher looks up the exact runtime class of the object being injected, not its
    // superclasses, so a subclass of a keyed class needs its own entry here. A class with no entry
    // throws when it asks to be injected. The raw Provider casts are needed because Java generics
    // do not treat Provider<X.Builder> as a Provider<AndroidInjector.Factory<?>>. They also switch
    // off the compiler's check, so each builder must really be an AndroidInjector.Factory for the
    // class it is keyed under, or the mismatch only shows up as a ClassCastException at injection
    // time. LibraryFragment is the library menu. The 21 is a sizing hint equal to the number of
    // entries; keep the two in step when adding or removing a line.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(21)
        .put(BaseActivity.class, (Provider) baseActivitySubcomponentBuilderProvider)
        .put(AudioSwipeActivity.class, (Provider) audioSwipeActivitySubcomponentBuilderProvider)
        .put(DashboardActivity.class, (Provider) dashboardActivitySubcomponentBuilderProvider)
        .put(SplashActivity.class, (Provider) splashActivitySubcomponentBuilderProvider)
        .put(AudioService.class, (Provider) audioServiceSubcomponentBuilderProvider)
        .put(AudioControlFragment.class, (Provider) audioControlFragmentSubcomponentBuilderProvider)
        .put(LibraryFragment.class, (Provider) libraryMenuFragmentSubcomponentBuilderProvider)
        .put(SearchFragment.class, (Provider) searchFragmentSubcomponentBuilderProvider)
        .put(QueueFragment.class, (Provider) queueFragmentSubcomponentBuilderProvider)
        .put(AllAudioFragment.class, (Provider) allAudioFragmentSubcomponentBuilderProvider)
        .put(AlbumPagerFragment.class, (Provider) albumPagerFragmentSubcomponentBuilderProvider)
        .put(AlbumFragment.class, (Provider) albumFragmentSubcomponentBuilderProvider)
        .put(ArtistFragment.class, (Provider) artistFragmentSubcomponentBuilderProvider)
        .put(FolderFragment.class, (Provider) folderFragmentSubcomponentBuilderProvider)
        .put(PlaylistFragment.class, (Provider) playlistFragmentSubcomponentBuilderProvider)
        .put(MediaRoutesFragment.class, (Provider) mediaRoutesFragmentSubcomponentBuilderProvider)
        .put(DashboardMenuFragment.class, (Provider) dashboardMenuFragmentSubcomponentBuilderProvider)
        .put(VisualSettingsFragment.class, (Provider) visualSettingsFragmentSubcomponentBuilderProvider)
        .put(EqualiserFragment.class, (Provider) equaliserFragmentSubcomponentBuilderProvider)
        .put(MediaButtonReceiver.class, (Provider) mediaButtonReceiverSubcomponentBuilderProvider)
        .put(OnExitBroadcastReceiver.class, (Provider) onExitReceiverSubcomponentBuilderProvider)
        .build();
  }

  /**
   * Collects the one required module. build() may be called more than once; each call makes a
   * separate component with its own cached events objects, so objects injected through different
   * components do not share events.
   */
  static final class Builder {
    /**
     * Null until contextModule(...) runs; build() checks this field before creating the component.
     */
    private ContextModule contextModule;

    private Builder() {}

    public AudioSwipeComponent build() {
      // Throws IllegalStateException if contextModule(...) was never called, so a component is
      // never created without its module.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      return new DaggerAudioSwipeComponent(contextModule);
    }

    /**
     * Rejects null at once with a NullPointerException, so a null module fails at this call rather
     * than later in build(). Returns this so calls chain; a second call replaces the module set by
     * the first.
     */
    public Builder contextModule(ContextModule contextModule) {
      Preconditions.checkNotNull(contextModule);
      this.contextModule = contextModule;
      return this;
    }
  }

  /**
   * Every factory below follows this shape: reject a null instance, then return a new injector.
   * The injector keeps no reference to the instance, and the object to fill reaches it again
   * through inject().
   */
  private final class BaseActivityInjectorFactory implements BaseActivitySubcomponent.Builder {
    @Override
    public BaseActivitySubcomponent create(BaseActivity instance) {
      // A null instance throws NullPointerException here, before any injector is made.
      Preconditions.checkNotNull(instance);
      return new BaseActivityInjector(instance);
    }
  }

  /**
   * Serves only objects whose runtime class is BaseActivity itself. The audio-swipe and dashboard
   * activities have their own injectors, which call the same static helper with the same
   * AppEvents.
   */
  private final class BaseActivityInjector implements BaseActivitySubcomponent {
    private BaseActivityInjector(BaseActivity instance) {}

    @Override
    public void inject(BaseActivity baseActivity) {
      injectBaseActivity(baseActivity);
    }

    /**
     * Reads appEventsProvider at injection time, so the AppEvents object is created by the first
     * injection of any kind that needs it, not when the component is built.
     */
    private BaseActivity injectBaseActivity(BaseActivity instance) {
      // Fully qualified because, inside this component, the simple name BaseActivityInjector means
      // this inner class, not the helper in the activities package.
      com.welretor.audioswipe.activities.BaseActivityInjector.injectAppEvents(instance, appEventsProvider.get());
      return instance;
    }
  }

  private final class AudioSwipeActivityInjectorFactory
      implements AudioSwipeActivitySubcomponent.Builder {
    @Override
    public AudioSwipeActivitySubcomponent create(AudioSwipeActivity instance) {
      Preconditions.checkNotNull(instance);
      return new AudioSwipeActivityInjector(instance);
    }
  }

  /**
   * Same steps as BaseActivityInjector, but needed as its own type because the map is keyed by
   * exact class.
   */
  private final class AudioSwipeActivityInjector implements AudioSwipeActivitySubcomponent {
    private AudioSwipeActivityInjector(AudioSwipeActivity instance) {}

    @Override
    public void inject(AudioSwipeActivity audioSwipeActivity) {
      injectAudioSwipeActivity(audioSwipeActivity);
    }

    /**
     * Passes the AudioSwipeActivity to the BaseActivity helper, so it receives the same AppEvents
     * object as the other two activities.
     */
    private AudioSwipeActivity injectAudioSwipeActivity(AudioSwipeActivity instance) {
      com.welretor.audioswipe.activities.BaseActivityInjector.injectAppEvents(instance, appEventsProvider.get());
      return instance;
    }
  }

  private final class DashboardActivityInjectorFactory
      implements DashboardActivitySubcomponent.Builder {
    @Override
    public DashboardActivitySubcomponent create(DashboardActivity instance) {
      Preconditions.checkNotNull(instance);
      return new DashboardActivityInjector(instance);
    }
  }

  /**
   * Like the audio-swipe injector, it exists only so DashboardActivity has its own factory in the
   * map; the field it sets is filled through the BaseActivity helper.
   */
  private final class DashboardActivityInjector implements DashboardActivitySubcomponent {
    private DashboardActivityInjector(DashboardActivity instance) {}

    @Override
    public void inject(DashboardActivity dashboardActivity) {
      injectDashboardActivity(dashboardActivity);
    }

    private DashboardActivity injectDashboardActivity(DashboardActivity instance) {
      // The AppEvents handed over is the cached instance, identical to the one the base and
      // audio-swipe activities receive.
      com.welretor.audioswipe.activities.BaseActivityInjector.injectAppEvents(instance, appEventsProvider.get());
      return instance;
    }
  }

  private final class SplashActivityInjectorFactory implements SplashActivitySubcomponent.Builder {
    @Override
    public SplashActivitySubcomponent create(SplashActivity instance) {
      Preconditions.checkNotNull(instance);
      return new SplashActivityInjector(instance);
    }
  }

  /**
   * Unlike the other activities, the splash activity is given MiscEvents rather than AppEvents.
   */
  private final class SplashActivityInjector implements SplashActivitySubcomponent {
    private SplashActivityInjector(SplashActivity instance) {}

    @Override
    public void inject(SplashActivity splashActivity) {
      injectSplashActivity(splashActivity);
    }

    private SplashActivity injectSplashActivity(SplashActivity instance) {
      // Fully qualified because the simple name SplashActivityInjector here means this inner
      // class; the MiscEvents passed is the one the visual settings fragment and service also get.
      com.welretor.audioswipe.activities.SplashActivityInjector.injectMiscEvents(instance, miscEventsProvider.get());
      return instance;
    }
  }

  private final class AudioServiceInjectorFactory implements AudioServiceSubcomponent.Builder {
    @Override
    public AudioServiceSubcomponent create(AudioService instance) {
      Preconditions.checkNotNull(instance);
      return new AudioServiceInjector(instance);
    }
  }

  /**
   * The service gets the most fields of any target here: a newly built AudioController plus four
   * of the five shared events objects.
   */
  private final class AudioServiceInjector implements AudioServiceSubcomponent {
    private AudioServiceInjector(AudioService instance) {}

    @Override
    public void inject(AudioService audioService) {
      injectAudioService(audioService);
    }

    /**
     * Builds a new, uncached AudioController on every call, so each service injection gets its own
     * controller, while the events it is given are the shared cached ones. The Context comes from
     * the module held by this component.
     */
    private AudioController getAudioController() {
      return new AudioController(
          ContextModuleProvideContextFactory.provideContext(contextModule),
          audioEventsProvider.get(),
          mediaButtonEventsProvider.get());
    }

    /**
     * The controller is built and set first, then the four events objects. The AudioEvents set on
     * the service is the same object already given to its controller, because audioEventsProvider
     * returns its cached value.
     */
    private AudioService injectAudioService(AudioService instance) {
      ServiceFieldSetter.setPlayer(instance, getAudioController());
      ServiceFieldSetter.setAudioEvents(instance, audioEventsProvider.get());
      ServiceFieldSetter.setEqualiserEvents(instance, equaliserEventsProvider.get());
      ServiceFieldSetter.setMiscEvents(instance, miscEventsProvider.get());
      ServiceFieldSetter.setAppEvents(instance, appEventsProvider.get());
      return instance;
    }
  }

  private final class AudioControlFragmentInjectorFactory
      implements AudioControlFragmentSubcomponent.Builder {
    @Override
    public AudioControlFragmentSubcomponent create(AudioControlFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AudioControlInjector(instance);
    }
  }

  /**
   * Hands AudioControlFragment the shared AudioEvents through a helper in the fragments package.
   */
  private final class AudioControlInjector implements AudioControlFragmentSubcomponent {
    private AudioControlInjector(AudioControlFragment instance) {}

    @Override
    public void inject(AudioControlFragment audioControlFragment) {
      injectAudioControlFragment(audioControlFragment);
    }

    private AudioControlFragment injectAudioControlFragment(AudioControlFragment instance) {
      com.welretor.audioswipe.views.fragments.AudioControlFragmentMembersInjector.injectAudioEvents(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class LibraryMenuFragmentInjectorFactory
      implements LibraryFragmentSubcomponent.Builder {
    @Override
    public LibraryFragmentSubcomponent create(LibraryFragment instance) {
      Preconditions.checkNotNull(instance);
      return new LibraryMenuFragmentInjector(instance);
    }
  }

  /**
   * Keyed under LibraryFragment; it gives that fragment the cached AudioEvents.
   */
  private final class LibraryMenuFragmentInjector implements LibraryFragmentSubcomponent {
    private LibraryMenuFragmentInjector(LibraryFragment instance) {}

    @Override
    public void inject(LibraryFragment libraryFragment) {
      injectLibraryFragment(libraryFragment);
    }

    private LibraryFragment injectLibraryFragment(LibraryFragment instance) {
      LibraryFragmentMembersInjector.injectAudioEvents(instance, audioEventsProvider.get());
      return instance;
    }
  }

  /**
   * Still rejects a null SearchFragment, even though the injector it returns sets nothing.
   */
  private final class SearchFragmentInjectorFactory implements SearchFragmentSubcomponent.Builder {
    @Override
    public SearchFragmentSubcomponent create(SearchFragment instance) {
      Preconditions.checkNotNull(instance);
      return new SearchFragmentInjector(instance);
    }
  }

  // SearchFragment has no members to inject.
  private final class SearchFragmentInjector implements SearchFragmentSubcomponent {
    private SearchFragmentInjector(SearchFragment instance) {}

    /**
     * Leaves its argument unchanged, so injecting a SearchFragment completes without reading any
     * provider.
     */
    @Override
    public void inject(SearchFragment searchFragment) {}
  }

  private final class QueueFragmentInjectorFactory implements QueueFragmentSubcomponent.Builder {
    @Override
    public QueueFragmentSubcomponent create(QueueFragment instance) {
      Preconditions.checkNotNull(instance);
      return new QueueFragmentInjector(instance);
    }
  }

  /**
   * Gives QueueFragment the shared AudioEvents, the same object the service and its controller
   * hold.
   */
  private final class QueueFragmentInjector implements QueueFragmentSubcomponent {
    private QueueFragmentInjector(QueueFragment instance) {}

    @Override
    public void inject(QueueFragment queueFragment) {
      injectQueueFragment(queueFragment);
    }

    private QueueFragment injectQueueFragment(QueueFragment instance) {
      QueueFragmentMembersInjector.injectAudioEvents(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class AllAudioFragmentInjectorFactory
      implements AllAudioFragmentSubcomponent.Builder {
    @Override
    public AllAudioFragmentSubcomponent create(AllAudioFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AllAudioFragmentInjector(instance);
    }
  }

  /**
   * Gives AllAudioFragment the shared AudioEvents.
   */
  private final class AllAudioFragmentInjector implements AllAudioFragmentSubcomponent {
    private AllAudioFragmentInjector(AllAudioFragment instance) {}

    @Override
    public void inject(AllAudioFragment allAudioFragment) {
      injectAllAudioFragment(allAudioFragment);
    }

    private AllAudioFragment injectAllAudioFragment(AllAudioFragment instance) {
      // Fully qualified because the simple name AllAudioFragmentInjector here means this inner
      // class, not the static helper of the same name in the library package.
      com.welretor.audioswipe.views.fragments.standard.library.AllAudioFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class AlbumPagerFragmentInjectorFactory
      implements AlbumPagerFragmentSubcomponent.Builder {
    @Override
    public AlbumPagerFragmentSubcomponent create(AlbumPagerFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AlbumPagerFragmentInjector(instance);
    }
  }

  /**
   * Gives AlbumPagerFragment the shared AudioEvents.
   */
  private final class AlbumPagerFragmentInjector implements AlbumPagerFragmentSubcomponent {
    private AlbumPagerFragmentInjector(AlbumPagerFragment instance) {}

    @Override
    public void inject(AlbumPagerFragment albumPagerFragment) {
      injectAlbumPagerFragment(albumPagerFragment);
    }

    private AlbumPagerFragment injectAlbumPagerFragment(AlbumPagerFragment instance) {
      // Fully qualified for the same reason as above: the inner class named
      // AlbumPagerFragmentInjector would otherwise be chosen instead of the library package's
      // helper.
      com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class ArtistFragmentInjectorFactory
      implements ArtistFragmentSubcomponent.Builder {
    @Override
    public ArtistFragmentSubcomponent create(ArtistFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ArtistFragmentInjector(instance);
    }
  }

  /**
   * Gives ArtistFragment the shared AudioEvents.
   */
  private final class ArtistFragmentInjector implements ArtistFragmentSubcomponent {
    private ArtistFragmentInjector(ArtistFragment instance) {}

    @Override
    public void inject(ArtistFragment artistFragment) {
      injectArtistFragment(artistFragment);
    }

    private ArtistFragment injectArtistFragment(ArtistFragment instance) {
      com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class AlbumFragmentInjectorFactory implements AlbumFragmentSubcomponent.Builder {
    @Override
    public AlbumFragmentSubcomponent create(AlbumFragment instance) {
      Preconditions.checkNotNull(instance);
      return new AlbumFragmentInjector(instance);
    }
  }

  /**
   * Gives AlbumFragment the shared AudioEvents.
   */
  private final class AlbumFragmentInjector implements AlbumFragmentSubcomponent {
    private AlbumFragmentInjector(AlbumFragment instance) {}

    @Override
    public void inject(AlbumFragment albumFragment) {
      injectAlbumFragment(albumFragment);
    }

    private AlbumFragment injectAlbumFragment(AlbumFragment instance) {
      com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class PlaylistFragmentInjectorFactory
      implements PlaylistFragmentSubcomponent.Builder {
    @Override
    public PlaylistFragmentSubcomponent create(PlaylistFragment instance) {
      Preconditions.checkNotNull(instance);
      return new PlaylistFragmentInjector(instance);
    }
  }

  /**
   * Gives PlaylistFragment the shared AudioEvents.
   */
  private final class PlaylistFragmentInjector implements PlaylistFragmentSubcomponent {
    private PlaylistFragmentInjector(PlaylistFragment instance) {}

    @Override
    public void inject(PlaylistFragment playlistFragment) {
      injectPlaylistFragment(playlistFragment);
    }

    private PlaylistFragment injectPlaylistFragment(PlaylistFragment instance) {
      com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class FolderFragmentInjectorFactory
      implements FolderFragmentSubcomponent.Builder {
    @Override
    public FolderFragmentSubcomponent create(FolderFragment instance) {
      Preconditions.checkNotNull(instance);
      return new FolderFragmentInjector(instance);
    }
  }

  /**
   * Gives FolderFragment the shared AudioEvents.
   */
  private final class FolderFragmentInjector implements FolderFragmentSubcomponent {
    private FolderFragmentInjector(FolderFragment instance) {}

    @Override
    public void inject(FolderFragment folderFragment) {
      injectFolderFragment(folderFragment);
    }

    private FolderFragment injectFolderFragment(FolderFragment instance) {
      com.welretor.audioswipe.views.fragments.standard.library.AlbumPagerFragmentInjector.inject(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class MediaRoutesFragmentInjectorFactory
      implements MediaRoutesFragmentSubcomponent.Builder {
    @Override
    public MediaRoutesFragmentSubcomponent create(MediaRoutesFragment instance) {
      Preconditions.checkNotNull(instance);
      return new MediaRoutesFragmentInjector(instance);
    }
  }

  /**
   * Gives MediaRoutesFragment the shared AudioEvents through its members-injector helper.
   */
  private final class MediaRoutesFragmentInjector implements MediaRoutesFragmentSubcomponent {
    private MediaRoutesFragmentInjector(MediaRoutesFragment instance) {}

    @Override
    public void inject(MediaRoutesFragment mediaRoutesFragment) {
      injectMediaRoutesFragment(mediaRoutesFragment);
    }

    private MediaRoutesFragment injectMediaRoutesFragment(
        MediaRoutesFragment instance) {
      MediaRoutesFragmentMembersInjector.injectAudioEvents(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class DashboardMenuFragmentInjectorFactory
      implements DashboardMenuFragmentSubcomponent.Builder {
    @Override
    public DashboardMenuFragmentSubcomponent create(DashboardMenuFragment instance) {
      Preconditions.checkNotNull(instance);
      return new DashboardMenuFragmentInjector(instance);
    }
  }

  /**
   * Gives DashboardMenuFragment the shared AudioEvents.
   */
  private final class DashboardMenuFragmentInjector implements DashboardMenuFragmentSubcomponent {
    private DashboardMenuFragmentInjector(DashboardMenuFragment instance) {}

    @Override
    public void inject(DashboardMenuFragment dashboardMenuFragment) {
      injectDashboardMenuFragment(dashboardMenuFragment);
    }

    private DashboardMenuFragment injectDashboardMenuFragment(
        DashboardMenuFragment instance) {
      // Fully qualified because the simple name DashboardMenuFragmentInjector here means this
      // inner class, not the helper in the dashboard package.
      com.welretor.audioswipe.views.fragments.dashboard.DashboardMenuFragmentInjector.injectAudioEvents(instance, audioEventsProvider.get());
      return instance;
    }
  }

  private final class VisualSettingsFragmentInjectorFactory
      implements VisualSettingsFragmentSubcomponent.Builder {
    @Override
    public VisualSettingsFragmentSubcomponent create(VisualSettingsFragment instance) {
      Preconditions.checkNotNull(instance);
      return new VisualSettingsFragmentInjector(instance);
    }
  }

  /**
   * Gives VisualSettingsFragment the MiscEvents instance that the splash activity and the service
   * also receive.
   */
  private final class VisualSettingsFragmentInjector implements VisualSettingsFragmentSubcomponent {
    private VisualSettingsFragmentInjector(VisualSettingsFragment instance) {}

    @Override
    public void inject(VisualSettingsFragment visualSettingsFragment) {
      injectVisualSettingsFragment(visualSettingsFragment);
    }

    private VisualSettingsFragment injectVisualSettingsFragment(
        VisualSettingsFragment instance) {
      VisualSettingsInjector.inject(instance, miscEventsProvider.get());
      return instance;
    }
  }

  private final class EqualiserFragmentInjectorFactory
      implements EqualiserFragmentSubcomponent.Builder {
    @Override
    public EqualiserFragmentSubcomponent create(EqualiserFragment instance) {
      Preconditions.checkNotNull(instance);
      return new EqualiserFragmentInjector(instance);
    }
  }

  /**
   * Hands EqualiserFragment the EqualiserEvents instance that the AudioService also receives, so
   * both work on one object.
   */
  private final class EqualiserFragmentInjector implements EqualiserFragmentSubcomponent {
    private EqualiserFragmentInjector(EqualiserFragment instance) {}

    @Override
    public void inject(EqualiserFragment equaliserFragment) {
      injectEqualiserFragment(equaliserFragment);
    }

    private EqualiserFragment injectEqualiserFragment(EqualiserFragment instance) {
      EqualiserFragmentMembersInjector.injectEqualiserService(instance, equaliserEventsProvider.get());
      return instance;
    }
  }

  private final class MediaButtonReceiverInjectorFactory
      implements MediaButtonReceiverSubcomponent.Builder {
    @Override
    public MediaButtonReceiverSubcomponent create(MediaButtonReceiver instance) {
      Preconditions.checkNotNull(instance);
      return new MediaButtonReceiverInjector(instance);
    }
  }

  /**
   * Gives MediaButtonReceiver the MediaButtonEvents instance that is also passed to every
   * AudioController, so the receiver and the service's controller share it.
   */
  private final class MediaButtonReceiverInjector implements MediaButtonReceiverSubcomponent {
    private MediaButtonReceiverInjector(MediaButtonReceiver instance) {}

    @Override
    public void inject(MediaButtonReceiver mediaButtonReceiver) {
      injectMediaButtonReceiver(mediaButtonReceiver);
    }

    private MediaButtonReceiver injectMediaButtonReceiver(MediaButtonReceiver instance) {
      ReceiverInjector.injectMediaButtonEvents(instance, mediaButtonEventsProvider.get());
      return instance;
    }
  }

  private final class OnExitReceiverInjectorFactory
      implements OnExitReceiverSubcomponent.Builder {
    @Override
    public OnExitReceiverSubcomponent create(OnExitBroadcastReceiver instance) {
      Preconditions.checkNotNull(instance);
      return new OnExitReceiverInjector(instance);
    }
  }

  /**
   * Gives OnExitBroadcastReceiver the AppEvents instance that the activities and the service hold.
   */
  private final class OnExitReceiverInjector implements OnExitReceiverSubcomponent {
    private OnExitReceiverInjector(OnExitBroadcastReceiver instance) {}

    @Override
    public void inject(OnExitBroadcastReceiver onExitBroadcastReceiver) {
      injectOnExitBroadcastReceiver(onExitBroadcastReceiver);
    }

    private OnExitBroadcastReceiver injectOnExitBroadcastReceiver(
        OnExitBroadcastReceiver instance) {
      ReceiverMembersInjector.injectAppEvents(instance, appEventsProvider.get());
      return instance;
    }
  }
}
