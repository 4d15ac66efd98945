package gesture.listeners;

import app.collections.InnerArray;
import java.util.Collection;

public abstract class ListenerHolder {
	
	/**
	 * Each holder instance gets its own collection of lifecycle listeners.
	 */
	public final Collection<LifecycleListener> listeners = new InnerArray<>(16);
	
}
