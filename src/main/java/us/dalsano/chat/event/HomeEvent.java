/*
 * Event object built only through two static factories, because the constructor is private.
 * onBackHomeEvent yields an ON_BACK event with no package list. onSettPointPackageEvent yields
 * ON_SET_POINT_PACKAGE holding the caller's list reference, so getPointPackageList returns null
 * for ON_BACK events.
 */
package us.dalsano.chat.event;

import java.util.List;

import us.dalsano.chat.newpayment.PointPackage;

public class HomeEvent {
    private HomeEventType event;

    private List<PointPackage> pointPackageList;

    private HomeEvent(HomeEventType event) {
        this.event = event;
    }

    public static HomeEvent onBackHomeEvent() {
        return new HomeEvent(HomeEventType.ON_BACK);
    }

    public static HomeEvent onSettPointPackageEvent(List<PointPackage> pointPackageList) {
        HomeEvent event = new HomeEvent(HomeEventType.ON_SET_POINT_PACKAGE);
        event.pointPackageList = pointPackageList;
        return event;
    }

    public HomeEventType getEvent() {
        return event;
    }

    public List<PointPackage> getPointPackageList() {
        return pointPackageList;
    }
}
