/*
 * Background thread that unpacks the resource zip already sitting in the external directory, so
 * the extraction work stays off the UI thread.
 */
package com.fs.game;

final class FileLoadThread extends Thread {
    final GameLoader owner;

    FileLoadThread(GameLoader target) {
        this.owner = target;
    }

    @Override
    public final void run() {
        try {
            GameLoader.unzipResources(this.owner, GameConfig.externalDir + GameLoader.resourceZipName);
        } catch (Exception e) {
            if (GameConfig.logger != null) {
                GameConfig.logger.info(e.toString());
            }
        }
    }
}
