/*
 * Holds a list of named pending calls, each with a track array and a flag, plus a separately
 * stored selected call; it has no behavior of its own.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class CallbackFactory {
    PendingCall selected;

    List<PendingCall> calls = new ArrayList<PendingCall>();

final class PendingCall {
    String name;
    SourceTrack[] ads;
    boolean preProcess;

    public PendingCall(String name, boolean isSelected, SourceTrack... tracks){
        this.name = name;
        this.ads = tracks;
        preProcess = isSelected;
    }

}
}
