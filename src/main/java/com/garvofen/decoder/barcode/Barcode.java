/*
 * Holds one decoded 1D barcode: its type, scan direction, digits, add-on digits and the points
 * where it was found in the image. init allocates the arrays and must run before set, which copies
 * another Barcode into them. equalsWith compares two results, and setStartEndPoints widens the
 * stored extent over several scan lines. The remaining methods format the digits and report
 * scanner details through ICodeScanResult.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.decoder.ICodeScanResult;
import com.garvofen.decoder.common.decoder.JavaScannersKit;
import com.garvofen.decoder.common.decoder.ScannersKit;
import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;

public class Barcode implements BarcodeDetailedSpecification, Definitions, ICodeScanResult {

    protected int MainType;                                                   // UPC-A(1), UPC-E(2); EAN-13(3); EAN-8(4)
    protected int SubType;
    protected boolean DirectionForward;
    /**
     * Holds digit values; only the first Size entries belong to the code.
     */
    protected int[] Data;
    protected int Size;                                                       // digits number

    protected int[] addOn;
    protected int addOnLength;

    protected int StartBarcodeX;
    protected int StartBarcodeY;
    protected int EndBarcodeX;
    protected int EndBarcodeY;

    public void init() {
        // Thirteen entries fit EAN-13, the longest type named in typeToString, and addOn holds up
        // to five add-on digits.
        Data = new int[13];
        // -1 = not decoded
        MainType = -1;
        addOn = new int[5];
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Copy
    //////////////////////////////////////////////////////////////////////////////////
    public void set(Barcode source) {
        MainType = source.MainType;
        DirectionForward = source.DirectionForward;
        // The whole source arrays are copied, so this object's Data and addOn must be at least as
        // long, as init makes them. SubType is not copied.
        System.arraycopy(source.Data, 0, Data, 0, source.Data.length);
        Size = source.Size;
        System.arraycopy(source.addOn, 0, addOn, 0, source.addOn.length);
        addOnLength = source.addOnLength;
        StartBarcodeX = source.StartBarcodeX;
        StartBarcodeY = source.StartBarcodeY;
        EndBarcodeX = source.EndBarcodeX;
        EndBarcodeY = source.EndBarcodeY;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // Comparison
    //////////////////////////////////////////////////////////////////////////////////
    public boolean equalsWith(Barcode dest) {
        boolean bResult = false;
        // Only the type, direction, Size and the first Size digits are compared; add-on digits and
        // position are ignored.
        if ((MainType == dest.MainType) &&
                (DirectionForward == dest.DirectionForward) &&
                (Size == dest.Size)) {
            bResult = true;
            for (int i = 0; i < Size; i++) {
                if (Data[i] != dest.Data[i]) {
                    bResult = false;
                    break;
                }
            }

        }
        return bResult;
    }

    /**
     * Starts from the first point pair, then widens the range over PointsNumber pairs. Forward
     * scans keep the smallest start X and the largest end X, while backward scans keep the largest
     * start X and the smallest end X. Y always takes the smallest start and the largest end. For a
     * forward scan with start X {40, 35} and end X {200, 210}, the result is 35 and 210.
     */
    protected void setStartEndPoints(int[] StartPointsX, int[] StartPointsY,
                                     int[] EndPointsX, int[] EndPointsY, int PointsNumber) {
        StartBarcodeX = StartPointsX[0];
        StartBarcodeY = StartPointsY[0];
        EndBarcodeX = EndPointsX[0];
        EndBarcodeY = EndPointsY[0];
        for (int Step = 1; Step < PointsNumber; Step++) {
            if (DirectionForward) {
                if (StartBarcodeX > StartPointsX[Step]) {
                    StartBarcodeX = StartPointsX[Step];
                }
                if (EndBarcodeX < EndPointsX[Step]) {
                    EndBarcodeX = EndPointsX[Step];
                }
            } else {
                if (StartBarcodeX < StartPointsX[Step]) {
                    StartBarcodeX = StartPointsX[Step];
                }
                if (EndBarcodeX > EndPointsX[Step]) {
                    EndBarcodeX = EndPointsX[Step];
                }
            }
            if (StartBarcodeY > StartPointsY[Step]) {
                StartBarcodeY = StartPointsY[Step];
            }
            if (EndBarcodeY < EndPointsY[Step]) {
                EndBarcodeY = EndPointsY[Step];
            }
        }
    }

    public String getResultAsString() {
        char[] rslt = new char[Size];


        // Each digit value is offset from the character '0', so Data {4, 0, 1} with Size 3 gives
        // "401".
        int zeroChar = '0';
        for (int i = 0; i < Size; i++) {
            rslt[i] = (char) (zeroChar + Data[i]);
        }

        return new String(rslt);
    }

    /**
     * @return the defined type in human readable form
     */
    public String getTypeString() {
        return typeToString(MainType);
    }

    /**
     * @return the result string of result + extended info like scanner type
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Barcode: ").append(getTypeString()).append(" direction: ")
                .append(DirectionForward ? "forward " : "inverse ")
                .append("data: ").append(getResultAsString());
        return sb.toString();
    }

    /**
     * @return the bar code type (e.g. UPC_A, EAN_8 and other)
     */
    public int getType() {
        return MainType;
    }

    /**
     * @return the result size
     */
    public int getSize() {
        return Size;
    }

    public byte[] getResultAsByteArray() {
        // All Data entries are converted, not just the first Size, so an 8-digit EAN_8 still
        // yields a 13-byte array.
        byte[] rslt = new byte[Data.length];
        for (int i = 0, length = rslt.length; i < length; ++i) {
            rslt[i] = (byte) Data[i];
        }
        return rslt;
    }

    public static String typeToString(int type) {
        // Any type outside 1 to 4, including the -1 set by init, maps to "not decoded".
        String typeStr = "not decoded";
        switch (type) {
            case 1:
                typeStr = "UPC_A";
                break;
            case 2:
                typeStr = "UPC_E";
                break;
            case 3:
                typeStr = "EAN_13";
                break;
            case 4:
                typeStr = "EAN_8";
                break;
        }
        return typeStr;
    }

    /**
     * Returns the class of decoder that it is produced from
     *
     * @return
     */
    public Class getScannerClass() {
        return BarcodeScanner.class;
    }

    @Override
    public int getScannerType() {
        return 2;
    }

    @Override
    public ScannersKit getScannersKit() {
        return JavaScannersKit.getInstance();
    }

    /**
     * This method and the two status methods below return true without checking any field.
     */
    public boolean isCodeAreaFound() {
        return true;
    }

    /**
     * The function gives the information about successful decoding of the code. Important: if the
     * function returns false it does not mean that no bar code is printed in camera frame. Only decoding
     * of such bar code with this decoder kit was not successful. Maybe it can be decoded with some other
     * scanners
     *
     * @return
     */
    @Override
    public boolean isCodeDecoded() {
        return true;
    }

    public boolean isCodeFound() {
        return true;
    }


}
