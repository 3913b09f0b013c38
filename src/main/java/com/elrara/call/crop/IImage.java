package com.elrara.call.crop;

/**
 * One picture of an IImageList.
 */
public interface IImage {
}
