/*
 * Builds the binary module grid sampled from an image and checks that it plausibly holds a code.
 * init allocates a grid large enough for the biggest matrix, and prepare forwards the image, grid
 * points and modules per side to the base reader. fillFixedModules writes the known solid and
 * alternating border, and hasValidMatrix then looks at the inner modules. The grid is a flat array
 * indexed as row * matrixWidth + column; getBinaryMatrix hands it out directly, so its contents
 * change with every read.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.tools.BinaryMatrixReader;

/**
 * Transforms grid on image into binary matrix (matrix of ones and zeroes).
 */
class MatrixReader extends BinaryMatrixReader
{
    private int validMatrixBlackModulesCount;
    
    @Override
    public void init()
    {
        super.init();
        
        int maxMatrixSize = VersionLimitations.MAX_MATRIX_SIZE;

        // Allocated once for the largest matrix; smaller matrices use only the first matrixWidth *
        // matrixWidth entries.
        binaryMatrix = new int[maxMatrixSize * maxMatrixSize];

        // see javadoc to hasValidMatrix() for explanation
        validMatrixBlackModulesCount = 2;
        
        configure(7, 50);       
    }
    
    @Override
    protected void prepare(
            CodeSnapshot image, Point[] finalGrid, int matrixWidth)
    {
        super.prepare(image, finalGrid, matrixWidth);
    }
    
    /**
     * Returns internal data matrix array. Client functional must work with this
     * matrix only if hasValidMatrix() returns true;
     * @return internal data matrix array.
     */
    protected int[] getBinaryMatrix()
    {
        return binaryMatrix;
    }
    
    /**
     * Hypothesis verification procedure. Used to verify at least that there 
     * is code on image.
     * 
     * The matrix is accepted if at least validMatrixBlackModulesCount black
     * modules are found inside of the fixed border of the matrix.
     *  
     * @return true if verification procedure passed, false otherwise
     */
    protected boolean hasValidMatrix()
    {
        // One is subtracted so that the strict comparison below accepts as soon as count reaches
        // the configured threshold; with a threshold of 2, the second black inner module returns
        // true, while zero or one black module returns false.
        int validMatrixBlackModulesCount = this.validMatrixBlackModulesCount - 1;
        
        int width = matrixWidth;
        
        int blackMarker = this.blackMarker;
        
        int count = 0;
        
        int matrixLength = width * width;
        
        // Scanning starts at row 1, column 1 and stops before the last row, and each row covers
        // width - 2 columns, so only interior modules count; for width 10, that is rows 1 to 8 and
        // columns 1 to 8.
        int lastLine = matrixLength - width;
        int lastX = width - 2;
        
        for(int line = width + 1; line < lastLine; line += width)
        {
            int lineEnd = line + lastX;
                        
            for(int position = line; position < lineEnd; position++)
            {
                if(binaryMatrix[position] == blackMarker)
                {
                    count++;
                    
                    if (count > validMatrixBlackModulesCount)
                        return true;
                }
            }
        }
        
        return false;       
    }
    
    /**
     * Fills fixed modules (i.e. not related to datamatrix) in the 
     * fast binary matrix
     */
    @Override
    protected void fillFixedModules()
    {
        super.fillFixedModules();
        
        int FIXED_MODULE_BLACK = BinaryMatrixReader.FIXED_MODULE_BLACK;
        int FIXED_MODULE_WHITE = BinaryMatrixReader.FIXED_MODULE_WHITE;
        int[] binaryMatrix = this.binaryMatrix;
        int width = matrixWidth;
        int matrixLength = width * width;
        
        // solid bottom row and left column
        int verticalPosition = 0;
        // The bottom row and the left column both have width modules, so one loop fills one module
        // of each per pass.
        int horizontalPosition = (width - 1) * width;

        while (horizontalPosition < matrixLength)
        {
            binaryMatrix[horizontalPosition++] = FIXED_MODULE_BLACK;

            binaryMatrix[verticalPosition] = FIXED_MODULE_BLACK;

            verticalPosition += width;
        }
        // alternating top row and right column
        verticalPosition = width - 1;
        horizontalPosition = 0;
        
        // Each pass writes a black-white pair along the top row and a white-black pair down the
        // right column, starting at row 0; for width 10 this takes 5 passes and leaves the
        // top-right corner white, while the bottom-right corner stays black, matching the first
        // loop.
        while (horizontalPosition < width)
        {
            binaryMatrix[horizontalPosition++] = FIXED_MODULE_BLACK;

            binaryMatrix[horizontalPosition++] = FIXED_MODULE_WHITE;
            binaryMatrix[verticalPosition] = FIXED_MODULE_WHITE;

            verticalPosition += width;
            binaryMatrix[verticalPosition] = FIXED_MODULE_BLACK;
            verticalPosition += width;
        }
    }
}
