/*
 * Callbacks through which a parsed structure with its image links, or a failure, is delivered.
 */
package com.calrovik.app;

import java.util.List;

public interface StructureReceiver {
    void onStructureReceive(Structure structure, List<String> images);
    void onStructureDownloadFail();
}
