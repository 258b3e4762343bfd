/*
 * Specialises the shared binary matrix reader for QR Code. init applies the QR values 7 and 50 on
 * top of the superclass setup, and prepare stores the caller's output array before passing the
 * image, grid nodes and matrix length to the superclass. dispose drops the array reference, so
 * prepare must be called again before another read.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.tools.BinaryMatrixReader;

/**
 * QR Code specific binary matrix reader.
 * 
 * Functionality, that is common for QR Code and SQRCode (and probably other QR-Codes)
 * is provided by BinaryMatrixReader superclass.
 *
 */
class MatrixReader extends BinaryMatrixReader {
    
    /**
     * Initializes the reader and configures it with QR Code specific values.
     */
    @Override
    public void init() {
        super.init();
        // configure runs after super.init, so these QR values are applied once the superclass
        // setup is complete.
        configure(7, 50);
    }
    
    /**
     * Prepares matrix reader to read source image.
     * 
     * @param img 
     *      CodeSnapshot object that contains image to scan.
     * @param binaryMatrix 
     *      Array that receives the read binary matrix.
     * @param nodes 
     *      Grid nodes of the matrix on the image.
     * @param matrixLength 
     *      Length of matrix, that reader must read in modules.
     */
    public void prepare(CodeSnapshot img, int[] binaryMatrix, 
            Point[] nodes, int matrixLength) 
    {
        // The output array is stored before super.prepare, so it is already in place for anything
        // the superclass does while preparing.
        this.binaryMatrix = binaryMatrix;
        super.prepare(img, nodes, matrixLength);
    }
    
    /**
     * Fills fixed modules/regions of binary matrix with predefined logical values.
     */
    @Override
    protected void fillFixedModules() {
        super.fillFixedModules();
    }
    
    @Override
    public void dispose() {
        // Only the output array reference is released here; the superclass dispose is not called.
        binaryMatrix = null;
    }
}
