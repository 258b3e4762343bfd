/*
 * Forwards one camera preview frame to the handler stored in CameraManager as a message carrying
 * the preview width, height and raw frame bytes, then clears that handler so later frames are
 * dropped until requestPreviewFrame sets a new one.
 */
package com.garvofen.att.codescanner;

import android.hardware.Camera;
import android.os.Message;

final class CameraPreviewCallback implements Camera.PreviewCallback
{
    final CameraManager cameraManager;

    CameraPreviewCallback(CameraManager cameraManager)
    {
        this.cameraManager = cameraManager;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera)
    {
        // With a repeating callback, it is removed here so only this frame is handled.
        if(cameraManager.oneShotPreview == false)
            camera.setPreviewCallback(null);
        if(cameraManager.previewHandler != null)
        {
            try
            {
                Message message = cameraManager.previewHandler.obtainMessage(cameraManager.previewMessageId, cameraManager.previewSize.x, cameraManager.previewSize.y, data);
                message.sendToTarget();
                cameraManager.previewHandler = null;
            }
            catch(Throwable t)
            {
                cameraManager.previewHandler = null;
            }
        }
    }
}
