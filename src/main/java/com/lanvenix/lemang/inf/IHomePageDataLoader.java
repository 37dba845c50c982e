/*
 * Single callback reporting whether the home page data loaded successfully.
 */
package com.lanvenix.lemang.inf;

public interface IHomePageDataLoader {
    void onHomePageDataLoaded(boolean success);
}
