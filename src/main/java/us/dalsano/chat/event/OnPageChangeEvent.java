/*
 * Carries a page index as an int, fixed at construction and read through getCurrentPage.
 */
package us.dalsano.chat.event;

public class OnPageChangeEvent {
    private int currentPage;

    public OnPageChangeEvent(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
