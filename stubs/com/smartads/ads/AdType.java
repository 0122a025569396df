package com.smartads.ads;

/**
 * Stand-in for the smartads ad plug-in's ad kinds, which no registry serves.
 */
public enum AdType {
    Ngs
}
