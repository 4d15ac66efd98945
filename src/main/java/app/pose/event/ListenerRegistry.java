/*
 * Stores listener lists by string key in a synchronized Hashtable, which the constructor creates
 * empty.
 */
package app.pose.event;

import java.util.ArrayList;
import java.util.Hashtable;

public class ListenerRegistry {

    public Hashtable< String, ArrayList<Listener> > listeners ;

    public ListenerRegistry() {
        this.listeners = new Hashtable<String, ArrayList<Listener>>();
    }

}
