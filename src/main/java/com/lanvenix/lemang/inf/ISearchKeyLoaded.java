/*
 * Single callback signalling that search keys finished loading, with no result passed.
 */
package com.lanvenix.lemang.inf;

public interface ISearchKeyLoaded {
    void onSearchKeyLoaded();
}
