/*
 * The two kinds of HomeEvent; only ON_SET_POINT_PACKAGE events carry a package list.
 */
package us.dalsano.chat.event;

public enum  HomeEventType {
    ON_BACK,
    ON_SET_POINT_PACKAGE
}
