/*
 * An object pooled by ObjectsFactory; the factory keeps its slot number in the object.
 */
package com.garvofen.decoder.common.optimization;

public interface FactoryObject {

    int getFactoryIndex();

    void setFactoryIndex(int factoryIndex);
}
