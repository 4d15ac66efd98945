/*
 * Consumes every pick ticket, whatever its zone or content, by emitting true on its flag subject
 * and reporting the pick as handled; dispose releases the subject.
 */
package app.visualization.selection;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

import d.a.e.a.e.h.d.selection.SelectionStyles.SelectionGroup;
import app.rx.PublishSubject;

public class FlagHandler extends HandlerList.InputHandler {

    public final PublishSubject<Boolean> flag = new PublishSubject<>();

    @Override
    public boolean handle( SelectionGroup zone, Referencer.Ticket ticket ) {

        flag.emit( true );
        return true;
    }

    @Override
    public void dispose() {

        if ( flag != null ) {
            flag.dispose();
        }
    }
}
