/*
 * Drives one QR decode attempt over a CodeSnapshot and keeps the outcome for later queries. scan
 * first looks for finder patterns in dark-on-light mode; if fewer than two are found, it repeats
 * the search with inverted colours. With exactly three patterns it orients them, derives the
 * geometry and sampling grid, then reads the binary matrix up to attemptsCount times with shifting
 * threshold offsets, until format decoding, unmasking and block correction succeed. The two found
 * flags and the result array are cleared at the start of each scan and read by the accessors. init
 * must run first.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.common.UnsupportedDataFormatException;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScanOperationFailedException;
import com.garvofen.decoder.common.decoder.ScannerException;
import com.garvofen.decoder.common.geometry.GeometricException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.tools.UnsupportedCodeVersionException;

/**
 * QRCodeScanner class can scan a rectangular area (given to the scan method as an 
 * int array of RGB values of image pixels) for a QR code in it.
 * <p>
 * In order to start scan operation application needs to call scan method with 
 * int array, containing code or frame from video feed. Scan procedure is launched
 * and if the code or its part is found within the image, application can proceed 
 * to fetch different scan operation results by calling following methods:
 * <ol>
 * <li><code>char[] {@link #getScanResultAsCharArray()}</code> - resulting characters,
 *     encoded in the QRCode.</li>
 * <li><code>{@link #getCodeArea()}</code> - area of the code or its part,
 *     found on the image.</li>
 * </ol>
 * </p>
 * 
 * <p>
 * All scan operation status results can be determined from return values or from
 * scanner state properties. If the scan method returns false then it may mean two 
 * different things:
 * 
 * a) Some part of the code is found, but no code area is successfully determined
 * for the code structure can't be successfully recognized;
 * b) No part of the code was found at all on the image.
 * 
 * These situations are interpreted from <code>{@link #wasCodeAreaFound()}</code>
 * and <code>{@link #wasCodeFound()}</code> methods, 
 * <code>{@link #getCodeArea()}</code> throws exceptions if code area was not found.
 * </p>
 * 
 * <p>
 * This class can scan only one instance of a QR code within the given image. 
 * </p>
 * 
 */
public class QRCodeScanner extends LowLevelDataDecoder {

    /**
     * Set when at least two finder patterns were located in either colour mode, even if decoding
     * later fails.
     */
    protected boolean codeWasFound = false;
    
    /**
     * Set only once three patterns, a version from 1 to 20, the fourth corner and acceptable
     * pattern geometry are all confirmed; getCodeArea depends on it.
     */
    protected boolean codeAreaWasFound = false;
    
    /**
     * 
     *      Набор данных, хранящихся в QR коде. Представляет собой 
     * содержимое, закодированное в нем. 
     */
    protected char[] result = null; 

    /**
     * Количество попыток чтения бинарной матрицы со смещением порога. 
     * Большое значение негативно сказывается на скорости, но повышает 
     * вероятность успешного распознавания.
     */
    protected int attemptsCount;
    
    /**
     * Флаг поиска кодов типа "черное на белом". По умолчанию это всегда true.
     */
    protected boolean searchBlackOnWhite;
    
    /**
     * Флаг поиска кодов типа "белое на черном". По умолчанию это всегда true.
     */
    protected boolean searchWhiteOnBlack;

    /**
     * Инициализация состояния внутренних объектов сканера в начальное состояние
     * со значением по умолчанию
     *  
     * <pre>
     * attemptsCount = 3</pre>
     */
    @Override
    public void init() {
        // The default of three passes reads the matrix at threshold offsets 0, +0.07 and -0.07, in
        // that order.
        init(3);
    }
    
    public void init(int attemptsCount) {
        // Out-of-range values are rejected before any field changes, so a failed call leaves the
        // scanner as it was.
        if(attemptsCount < 1 || attemptsCount > 9) {
            throw new IllegalArgumentException("Attempts count argument " +
            "should be in range 1..9.");
        }
        this.attemptsCount = attemptsCount;
        // Both colour modes are re-enabled on every init, which undoes earlier setSearch calls;
        // super.init runs last.
        searchBlackOnWhite = true;
        searchWhiteOnBlack = true;
        super.init();
    }

    /**
     * Выполняет распознавание QR Кода на изображении. В случае отсутствия кода 
     * метод возвращает false. Информацию о найденном коде на изображении можно 
     * получить вызвав метод getCodeArea().
     * 
     * @param sourceImage 
     *     Изображение размещено в int массиве, содержащем значения цветов пикселей. 
     * @param width 
     *     Ширина изображения.
     * @return 
     *     true, если QR Код был найден на изображении, в противном случае false. 
     * @throws ImageFormatException
     *     Графические данные не могут быть обработаны сканером. 
     * @throws UnsupportedCodeVersionException
     *     Версия найденного QR Кода не поддерживается.
     * @throws IllegalDataFormatException 
     *     Код не может быть интерпретирован, так как его формат не является
     *     допустимым.
     * @throws UnsupportedDataFormatException 
     *     Код не может быть интерпретирован, так как его формат не 
     *     поддерживается дешифратором.
     */
    @Override
    public boolean scan(int[] sourceImage, int width) 
    throws ImageFormatException, UnsupportedCodeVersionException, 
        IllegalDataFormatException, UnsupportedDataFormatException 
    {
        // The specific catches come first, so those exceptions escape unchanged; anything else
        // caught by the broader ScannerException or DataFormatException handlers becomes a
        // RuntimeException.
        try {
            return super.scan(sourceImage, width);
        } catch(IllegalDataFormatException iqrce) {
            throw iqrce;
        } catch(UnsupportedDataFormatException uqrce) {
            throw uqrce;
        } catch(UnsupportedCodeVersionException uqrcve) {
            throw uqrcve;
        } catch(ScannerException iae) {
            // Такого быть не должно.
            throw new RuntimeException("Error in program logic!");
        } catch(DataFormatException iqrce) {
            
            throw new RuntimeException("Error in program logic!");
        }
    }

    /**
     * Выполняет распознавание QR Кода на изображении. В случае отсутствия кода 
     * метод возвращает false. Информацию о найденном коде на изображении можно 
     * получить вызвав метод getCodeArea().
     * 
     * @param image 
     *     Изображение для сканирования.  
     * @return 
     *     true, если QR Код был найден и распознан, в противном случае false. 
     * @throws UnsupportedCodeVersionException
     *     Версия найденного QR Кода не поддерживается.
     * @throws IllegalDataFormatException 
     *     Код не может быть интерпретирован, так как его формат не является
     *     допустимым.
     * @throws UnsupportedDataFormatException 
     *     Код не может быть интерпретирован, так как его формат не 
     *     поддерживается дешифратором.
     * @throws IllegalStateException 
     *     Сканер не был проинициализирован.
     */
    @Override
    public boolean scan(CodeSnapshot image) 
    throws UnsupportedCodeVersionException, 
        IllegalDataFormatException, UnsupportedDataFormatException 
    {
        // success is never reassigned, so the early return inside the loop always yields true.
        boolean success = true;
        if (!isInitialized()) {
            throw new IllegalStateException("Please initialize this scanner" +
                    " instance with init() method.");
        }
        // prepare is outside the try block, so the dispose in finally runs only once preparation
        // has succeeded.
        prepare(image);
        try {
            float Percent;
            int NCounter;
            float Step2;
            // Earlier results are cleared first, so after a failed scan hasResult is false and the
            // result getters throw.
            result = null;
            codeWasFound = false;
            codeAreaWasFound = false;
            boolean whiteOnBlackFound = false;

            resetSearchState();

            if (searchBlackOnWhite && FindFirstPatternReal()) {
                FindRestPatterns();
            }
            // Two patterns are enough to report that a code is present, even though decoding below
            // needs all three.
            codeWasFound = foundPatternsCount() >= 2;
            
            // The inverted pass runs only when the normal pass found fewer than two patterns. Its
            // count replaces the earlier one, and whiteOnBlackFound tells the matrix reader which
            // polarity to use.
            if (!codeWasFound && searchWhiteOnBlack) {
                // ищем белое на черном
                resetSearchState();
                setInversedColorMode(true);
                if (FindFirstPatternReal()) {
                    FindRestPatterns();
                }
                if (foundPatternsCount() >= 2) {
                    codeWasFound = true;
                    whiteOnBlackFound = true;
                }
            }

            // Decoding proceeds only with exactly three patterns; with two, the method falls
            // through to return false while codeWasFound stays true.
            if (foundPatternsCount() == 3) {
                determinatePatternsOrientation();
                main.recalculateCorners();
                CalculateGeometricData();
                // Only versions 1 to 20 are decoded. Versions above 27 throw below, while values
                // from 21 to 27 or below 1 end the scan with false.
                if (1 <= VersionTemp && VersionTemp <= 20) {
                    // The area counts as found only when the fourth corner is located and the
                    // pattern geometry passes its checks; both conditions are evaluated in this
                    // order.
                    if (FindRightDownPoint() && IsPatternGeometryDataGood()) {
                        codeAreaWasFound = true;

                        CalcTimingPatternSize(true);
                        CalcTimingPatternSize(false);
                        CalcBMModulesCoordOnEverySide();
                        // Version 1 codes have no alignment pattern, so they use a separate grid
                        // calculation; higher versions locate alignment patterns first.
                        if (VersionTemp > 1) {
                            findAlligmentPatterns();
                            calcPreciseGrid();
                        } else {
                            calcFirstVersionPreciseGrid();
                        }

                        // Reading starts only if every precise grid point is valid; otherwise the
                        // scan returns false while the code area is still reported as found.
                        if (preciseGridPointsValid()) {
                            NCounter = attemptsCount;
                            Percent = 0.07F;
                            Step2 = 0.0F;
                            // каждая следующая попытка читает матрицу с другим смещением порога
                            while (NCounter != 0) {
                                // Each pass samples the matrix again at offset Step2 and reruns
                                // the whole decode chain on that fresh matrix.
                                readBinaryMatrix(image, Step2,
                                        whiteOnBlackFound);
                                markMatrixElements();
                                // Unmasking, unpacking and correction run only after the format
                                // information decodes, and a result is taken only if block
                                // correction succeeds; any failure moves on to the next threshold.
                                if (decodeFormatInformation()) {
                                    UnmaskBinaryMatrix();
                                    unpackDataBlocks();
                                    if (performDataBlocksCorrection()) {
                                        // Успешно сканировали
                                        result = getEncodedData();

                                        return success;
                                    }
                                }
                                NCounter--;
                                // The offset alternates around zero and widens by 0.07 every
                                // second step; for attemptsCount 5, the passes use 0, 0.07, -0.07,
                                // 0.14 and -0.14.
                                if ((attemptsCount - NCounter) % 2 == 1) {
                                    Step2 = Step2 * -1.0F + Percent;
                                } else {
                                    Step2 *= -1.0F;
                                }
                            }
                        }
                    }
                } else if (VersionTemp > 27) {
                    // This exception leaves through the finally block, so dispose still runs
                    // before the caller sees it.
                    throw new UnsupportedCodeVersionException("QRCodes with "
                            + "version > 20 not supported.");
                }
                
            }
        } catch(ScanOperationFailedException sofe) {
            // Scan and geometry failures are absorbed: the points factory is reset and the method
            // returns false.
            reset();
        } catch(GeometricException le) {
            reset(); 
        } catch(RuntimeException re) {
            // Unexpected runtime errors also reset the points factory, but they are rethrown
            // rather than turned into a false result.
            reset();
            throw re;
        }  finally {
            dispose();
        }

        return false;
    }

    /**
     * Resets code scanner state. Used to reset it after the scan operation is canceled.
     */
    public void reset() {
        // Only the points factory is reset; the result and the found flags keep their values.
        pointsFactory.reset();
    }
    
    /**
     * Возвращает результат сканирования в формате строки.
     * 
     * @return 
     *     Закодированные символы QR Кода, которые QR Код хранит. 
     * @throws IllegalStateException 
     *     Не удалось найти код на изображении или код не распознан.
     */
    @Override
    public String getScanResultAsString() throws IllegalStateException {
        if (result == null) {
            throw new IllegalStateException("Last scan operation was not " + 
                    "successful. Check scan(...) return result to determine" +
                    " whether it was successful or not.");
        } else {
            // A new String is built from the stored characters on each call.
            return new String(result);
        }
    }

    /**
     * Возвращает результат сканирования в формате массива символов.
     * 
     * @return 
     *     Закодированные символы QR Кода, которые QR Код хранит. 
     * @throws IllegalStateException 
     *     Не удалось найти код на изображении или код не распознан.
     */
    public char[] getScanResultAsCharArray() throws IllegalStateException {
        if (result == null) {
            throw new IllegalStateException("Last scan operation was not " + 
                    "successful. Check scan(...) return result to determine" +
                    " whether it was successful or not.");
        } else {
            // The stored array itself is returned, so changes made by the caller alter what later
            // getters return.
            return result;
        }
    }

    /**
     * Returns QR Code area on the scanned image (or part of the scanned image).
     * <p>
     * Метод возвращает четырехугольник, описывающий положение QR Кода на 
     * изображении.
     * </p>
     * 
     * @return Четырехугольник, указывающий границы QR Кода на изображении.
     * @throws IllegalStateException 
     *     If scan method was not called yet or it was called but the code area
     *     was not found.
     */
    @Override
    public Quadrangle getCodeArea() {
        // Throws both before any scan and after a scan that found patterns but could not locate
        // the area.
        if (!codeAreaWasFound) {
            throw new IllegalStateException("Code area is not found. Check" +
                    " the result of the code area search with codeAreaWasFound()" +
                    " method.");
        }
        // A new Quadrangle is built on each call from the index-2 corner points of the three
        // patterns, plus the computed fourth corner RightDownPoint_CornerP4.
        Quadrangle result = new Quadrangle();
        result.setCorners(main.corners[1][2], 
            right.corners[2][2], 
            RightDownPoint_CornerP4, 
            down.corners[0][2]);

        return result;
    }

    /**
     * Возвращает результат сканирования в формате массива байтов.
     * 
     * @return 
     *     Закодированные символы QR Кода, приведенные к байтам. 
     * @throws IllegalStateException 
     *     Не удалось найти код на изображении или код не распознан.
     */
    @Override
    public byte[] getScanResultAsByteArray() {
        if (result == null) {
            throw new IllegalStateException("Last scan operation was not " + 
                    "successful. Check scan(...) return result to determine" +
                    " whether it was successful or not.");
        } else {
            // Each char is narrowed to its low 8 bits, so characters above 255 lose information;
            // char 0x0141, for example, becomes byte 0x41.
            byte[] resultBytes = new byte[result.length];
            for (int i = 0; i < result.length; i++) {
                resultBytes[i] = (byte) result[i];
            }
            return resultBytes;
        }
    }

    /**
     * Выдает строку, содержащую информацию о версии сканера.
     * @return 
     *      Строка с версией сканера.
     */
    @Override
    public String getScannerVersion() {
        return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
    }

    @Override
    public boolean hasResult() {
        // Uses the same null test as the result getters, so callers can check before fetching.
        return result != null;
    }
    
    /**
     * @return 0
     */
    @Override
    public int getPriority() {
        return 0;
    }

    /**
     * Takes effect on the next scan, but a later init sets it back to true.
     */
    public void setSearchBlackOnWhite(boolean searchBlackOnWhite) {
        this.searchBlackOnWhite = searchBlackOnWhite;
    }

    public void setSearchWhiteOnBlack(boolean searchWhiteOnBlack) {
        this.searchWhiteOnBlack = searchWhiteOnBlack;
    }
    
    /**
     * Determines whether a code area on the last scanned CodeSnapshot was found or not.
     * If area was found, then it is possible to get it's coordinates with <code>
     * getCodeArea()</code> call. Area is not found in either of cases:
     * <ul>
     * <li>Scan operation was not previously launched.</li>
     * <li>Last scan operation was launched, but code structure was not recognized,
     * so code area could not be calculated.</li>
     * </ul>
     * 
     * @return true, if code area was found, false is returned otherwise.
     */
    @Override
    public boolean wasCodeAreaFound() {
        return codeAreaWasFound;
    }

    @Override
    public boolean wasCodeFound() {
        // True when at least two finder patterns were seen in the last scan, whether or not
        // decoding succeeded.
        return codeWasFound;
    }

    @Override
    public int getCodeType() {
        return 0;
    }
}
