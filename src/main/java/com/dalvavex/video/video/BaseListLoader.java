package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.DataLoader;

/**
 * Base of the loaders that fill a list held in memory.
 */
public abstract class BaseListLoader extends DataLoader {
}
