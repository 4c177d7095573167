/*
 * Dagger module that builds the shared services of the app from the Context passed to its
 * constructor. Each provider is @Singleton, so one object graph holds one instance of each
 * service. Providers that take parameters get the other singletons of the same graph, so the
 * gateways, BadgeLoader, LocaleUpdater and NotificationBuilder all share one Settings, and the
 * gateways share one JsonClient. The injects list names the classes allowed to fill their @Inject
 * fields from this graph.
 */
package it.selsalix.informacittadino;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import it.selsalix.informacittadino.activity.CreditsActivity;
import it.selsalix.informacittadino.activity.LoginActivity;
import it.selsalix.informacittadino.activity.RegistrationActivity;
import it.selsalix.informacittadino.activity.SettingsActivity;
import it.selsalix.informacittadino.activity.SplashActivity;
import it.selsalix.informacittadino.activity.alerts.AlertListFragment;
import it.selsalix.informacittadino.activity.alerts.AlertsActivity;
import it.selsalix.informacittadino.activity.home.DashboardInfoFragment;
import it.selsalix.informacittadino.activity.home.DashboardMainFragment;
import it.selsalix.informacittadino.activity.home.HomeSliderActivity;
import it.selsalix.informacittadino.activity.news.NewsTabActivity;
import it.selsalix.informacittadino.activity.webview.WebViewActivity;
import it.selsalix.informacittadino.badge.BadgeLoader;
import it.selsalix.informacittadino.config.ActionFactory;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.gateway.NewsGateway;
import it.selsalix.informacittadino.gateway.PushNotifierGateway;
import it.selsalix.informacittadino.gateway.SettingsGateway;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.locale.LocaleUpdater;
import it.selsalix.informacittadino.manager.ContactsManager;
import it.selsalix.informacittadino.manager.CustomerInfoManager;
import it.selsalix.informacittadino.notification.ICFirebaseMessagingService;
import it.selsalix.informacittadino.notification.NotificationBuilder;
import it.selsalix.informacittadino.notification.RegistrationIntentService;
import it.selsalix.informacittadino.service.FetchNewsJobService;
import it.selsalix.informacittadino.settings.Settings;
import it.selsalix.informacittadino.shortcut.ShortcutActionFactory;

import javax.inject.Singleton;

/**
 * A screen, fragment or service that injects itself through the application must be listed here,
 * or Dagger 1 rejects its inject call.
 */
@Module(injects = {
        HomeSliderActivity.class, SplashActivity.class, SettingsActivity.class, LoginActivity.class,
        RegistrationActivity.class, CreditsActivity.class, WebViewActivity.class, AlertsActivity.class,
        NewsTabActivity.class, AlertListFragment.class, DashboardMainFragment.class, DashboardInfoFragment.class,
        ICFirebaseMessagingService.class, RegistrationIntentService.class, FetchNewsJobService.class
})
public class AppModule
{
    // The application passes itself here, so every service built with this context holds the
    // Application context and not an activity's.
    private final Context context;

    public AppModule(Context context)
    {
        this.context = context;
    }

    // Settings is built once per graph and passed to every provider below that takes it, so all
    // services read and write the same instance.
    @Provides @Singleton Settings provideSettings()
    {
        return new Settings(context);
    }

    @Provides @Singleton Database provideDatabase()
    {
        return new Database(context);
    }

    @Provides @Singleton JsonClient provideJsonClient()
    {
        return new JsonClient(context);
    }

    @Provides @Singleton LocaleUpdater provideLocaleUpdater(Settings settings)
    {
        return new LocaleUpdater(settings);
    }

    // Uses the singleton JsonClient, Settings, Database and LocaleUpdater of this graph, so news
    // fetching shares the cookies, settings and stored news of the screens.
    @Provides @Singleton NewsGateway provideNewsGateway(JsonClient client, Settings settings, Database database, LocaleUpdater localeUpdater)
    {
        return new NewsGateway(client, settings, database, localeUpdater);
    }

    @Provides @Singleton SettingsGateway provideSettingsGateway(JsonClient client, Settings settings)
    {
        return new SettingsGateway(context, client, settings);
    }

    @Provides @Singleton PushNotifierGateway providePushNotifierGateway(JsonClient client, Settings settings)
    {
        return new PushNotifierGateway(client, settings);
    }

    @Provides @Singleton BadgeLoader provideBadgeLoader(Settings settings, Database database)
    {
        return new BadgeLoader(settings, database);
    }

    @Provides @Singleton NotificationBuilder provideNotificationBuilder(Settings settings)
    {
        return new NotificationBuilder(context, settings);
    }

    // These four factories and managers need no context or dependencies.
    @Provides @Singleton ActionFactory provideActionFactory()
    {
        return new ActionFactory();
    }

    @Provides @Singleton ShortcutActionFactory provideShortcutActionFactory()
    {
        return new ShortcutActionFactory();
    }

    @Provides @Singleton ContactsManager provideContactsManager()
    {
        return new ContactsManager();
    }

    @Provides @Singleton CustomerInfoManager provideCustomerInfoManager()
    {
        return new CustomerInfoManager();
    }
}
