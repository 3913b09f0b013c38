/*
 * Callback that fills the SwipeMenu it is given.
 */
package com.elrara.call.ui;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
    
}
