/*
 * Marks a cancelable task; it adds no members to Cancelable.
 */
package com.mivorio.dev86290.app230919;

public interface CancelableTask extends Cancelable {
}
