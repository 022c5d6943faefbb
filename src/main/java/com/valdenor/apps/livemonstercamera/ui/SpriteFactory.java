/*
 * Declares one method that builds a FlingSprite from a supplied Random.
 */
package com.valdenor.apps.livemonstercamera.ui;

import java.util.Random;

public interface SpriteFactory {
    FlingSprite create(Random random);
}
