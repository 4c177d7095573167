/*
 * Builds the single Dagger object graph at startup, then the dashboard shortcuts; screens and
 * services call inject to have their fields filled from that graph.
 */
package it.selsalix.informacittadino;

import android.app.Application;

import dagger.ObjectGraph;
import it.selsalix.informacittadino.shortcut.DashboardShortcutBuilder;

public class InformaCittadinoApplication extends Application
{
    private ObjectGraph objectGraph;

    @Override
    public void onCreate()
    {
        super.onCreate();
        objectGraph = ObjectGraph.create(new AppModule(this));
        new DashboardShortcutBuilder(this).buildShortcuts();
    }

    public void inject(Object object)
    {
        objectGraph.inject(object);
    }
}
