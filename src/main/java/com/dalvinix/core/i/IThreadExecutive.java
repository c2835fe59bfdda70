/*
 * Single-method contract for a unit of work that is run through threadExecutive.
 */
package com.dalvinix.core.i;

public interface IThreadExecutive {
    void threadExecutive();
}
