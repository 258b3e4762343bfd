/*
 * Integer point that moves itself across a pixel grid whose Y axis grows downward, with angles
 * measured clockwise from up (0 up, 90 right, 180 down, 270 left). shiftPointTo steps along an
 * angle, while getDirection and getPointQuater turn a pair of points into an angle or a quadrant.
 * The FindMainLineCross overloads build a bounding rectangle and pass it to setToAreaBorderPoint,
 * which moves the point to where a ray from a start point leaves that rectangle. setToPosition and
 * GetMiddlePointOfLength turn linear buffer offsets into X/Y using a row width, and every method
 * writes the inherited Coordinate_X and Coordinate_Y in place.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.compatibility.AdvMath;

public class TPoint extends FlexiblePoint implements FactoryObject
{
  /**
   * Is -1 when built with the no-argument constructor, otherwise the value given at construction
   * or by setFactoryIndex.
   */
  private int factoryIndex; // container index used in pool
  public TPoint(int factoryIndex)
  {
    this.factoryIndex = factoryIndex;
  }
  public TPoint()
  {
    factoryIndex = -1;
  }

  public void shiftPointTo(int Angle, int Distance)
  {// angle should be in [0..360) range
    // Axis-aligned angles move one coordinate by the full distance without table lookups; any
    // other value goes to the default branch, which rejects values outside 0..359.
    switch(Angle)
    {
    case 90  : //x is become bigger
               Coordinate_X += Distance;
               break;
    case 270  : //x is become smaller
               Coordinate_X -= Distance;
               break;
    case 180  : //y is become bigger
               Coordinate_Y += Distance;
               break;
    case 0  : //y is become smaller
               Coordinate_Y -= Distance;
               break;
    default: //angle is not basic
               {
                 int KatetX; //from start point
                 int KatetY; //from start point
                 int Hypotenuse = Distance;

                  // Each quadrant splits Distance into two legs using _COS entries of the angle
                  // measured from the nearer axis; e.g. Angle 30, Distance 10 gives KatetY =
                  // round(10*_COS[30]) and KatetX = round(10*_COS[60]), then X grows and Y
                  // shrinks. Each leg is rounded on its own, so the distance actually moved can
                  // differ slightly from Distance.
                  if (Angle > 0 && Angle < 90)
                  {
                    KatetY = AdvMath.round(Hypotenuse*AdvMath._COS[Angle]);
                    KatetX = AdvMath.round(Hypotenuse*AdvMath._COS[90 - Angle]);

                    Coordinate_X += KatetX; //x is become bigger
                    Coordinate_Y -= KatetY; //y is become smaller
                  }
                  else if (Angle > 90 && Angle < 180)
                  {
                    KatetX = AdvMath.round(Hypotenuse*AdvMath._COS[Angle - 90]);
                    KatetY = AdvMath.round(Hypotenuse*AdvMath._COS[180 - Angle]);

                    Coordinate_X += KatetX; //x is become bigger
                    Coordinate_Y += KatetY; //y is become bigger
                  }
                  else if (Angle > 180 && Angle < 270)
                  {
                    KatetY = AdvMath.round(Hypotenuse*AdvMath._COS[Angle - 180]);
                    KatetX = AdvMath.round(Hypotenuse*AdvMath._COS[270 - Angle]);

                    Coordinate_X -= KatetX; //x is become smaller
                    Coordinate_Y += KatetY; //y is become bigger
                  }
                  else if (Angle > 270 && Angle < 360)
                  {
                    KatetX = AdvMath.round(Hypotenuse*AdvMath._COS[Angle - 270]);
                    KatetY = AdvMath.round(Hypotenuse*AdvMath._COS[360 - Angle]);

                    Coordinate_X -= KatetX; //x is become smaller
                    Coordinate_Y -= KatetY; //y is become smaller
                  }
                  else
                  {
                    // Negative angles and angles of 360 or more end up here.
                    throw new IllegalArgumentException("Angle should be in [0..360) range");
                  }
               }
    }
  }
  /**
   * Quadrant of the argument point seen from this point, using the getPointQuater numbering.
   */
  private int getQuater(TPoint point)
  {
    int QuarterNum;
    QuarterNum = getPointQuater(Coordinate_X, Coordinate_Y, point.Coordinate_X, point.Coordinate_Y);

    return QuarterNum;
  }
  /**
   * Maps the quadrant to the diagonal through its middle (0 to 45, 1 to 135, 2 to 225, 3 to 315),
   * so points lying on an axis also get a diagonal.
   */
  protected int getQuaterDirectionTo(TPoint point)
  {
    int direction;

    int QuarterNum = getQuater(point);

      switch (QuarterNum)
      {
        case 1: direction = 135;
                 break;
        case 3: direction = 315;
                 break;
        case 2: direction = 225;
                 break;
        case 0:   direction = 45;
                 break;
        default: throw new IllegalArgumentException("The quater should be in 0..3 range.");
      }
    return direction;
  }
  public int GetAngleBetweenTwoPoint(TPoint Point2)
  {//angle in [0..360] range
    // Direction from this point to Point2 on the clockwise-from-up scale; a point equal to this
    // one yields 270, because the same-row branch in getDirection is taken first.
    return getDirection(Coordinate_X,Coordinate_Y, Point2.Coordinate_X,Point2.Coordinate_Y);
  }

  public void FindMainLineCross(TPoint startPoint, int Angle, int areaWidth, int areaHeight)
  {
    // Uses the whole area minus a one-pixel margin as the rectangle: left 1, right areaWidth - 2,
    // bottom areaHeight - 2, top 1.
    setToAreaBorderPoint(startPoint.Coordinate_X, startPoint.Coordinate_Y, Angle, 1, areaWidth - 2, areaHeight - 2, 1);
  }
  public void FindMainLineCross(int startPointX, int startPointY, int Angle, int areaWidth, int areaHeight)
  {
    setToAreaBorderPoint(startPointX, startPointY, Angle, 1, areaWidth - 2, areaHeight - 2, 1);
  }

  public void FindMainLineCross(TPoint startPoint, int Angle, int areaWidth, int areaHeight, int clipAreaSide)
  {//clipAreaSide - start point is in center of this square
    FindMainLineCross(startPoint.Coordinate_X, startPoint.Coordinate_Y, Angle, areaWidth, areaHeight, clipAreaSide);
  }
  
  public void FindMainLineCross(int Coordinate_X, int Coordinate_Y, int Angle, int areaWidth,
                                int areaHeight, int clipAreaSide)
  {//clipAreaSide - start point is in center of this square
      
    // Half the square side, rounded down: clipAreaSide 21 gives 10. Each bound is the start
    // coordinate plus or minus halfSide, pulled back inside the one-pixel margin when it leaves
    // the area; e.g. X 5 in width 100 gives left 1 (from -5) and right 15.
    int halfSide = (clipAreaSide >> 1);
    
    int LeftXCoord; //left top corner
    int UpYCoord;
    int RightXCoord; //right bottom corner
    int DownYCoord;
    int TempData;
      TempData = Coordinate_X - halfSide;
      if (TempData < 0)
        LeftXCoord = 1;
      else
        LeftXCoord = TempData;
      TempData = Coordinate_X + halfSide;
      if(TempData > areaWidth - 1)
        RightXCoord = areaWidth - 2;
      else
        RightXCoord = TempData;

      TempData = Coordinate_Y - halfSide;
      if (TempData < 0)
        UpYCoord = 1;
      else
        UpYCoord = TempData;
      TempData = Coordinate_Y + halfSide;
      if(TempData > areaHeight - 1)
        DownYCoord = areaHeight - 2;
      else
        DownYCoord = TempData;

    // The bottom bound comes before the top bound here, matching the parameter order of
    // setToAreaBorderPoint.
    setToAreaBorderPoint(Coordinate_X, Coordinate_Y, Angle, LeftXCoord, RightXCoord, DownYCoord, UpYCoord);
  }

  private void setToAreaBorderPoint(final int startPointX, final int startPointY, int Angle, 
                                  int LeftXCoord, int RightXCoord, //horizontal bounds
                                  int DownYCoord, int UpYCoord) //vertical bounds (down has high value - Y is vertical axis )
  {//moves this point to where the line crosses the area border; leaves it unchanged if no crossing is found
    
    // Bitmask of the borders to test: each byte stands for one border (top, right, down, left from
    // the high byte to the low one), with one bit per angle quadrant inside it, and each quadrant
    // sets the two borders a ray in that direction can reach.
    int LinesForCheck = 0;

    int tempData;

    if (Angle < 90)
    {
       LinesForCheck = 25165824; //00000001.10000000.00000000.00000000
    }
    else if (Angle >= 90 && Angle < 180)
    {
       LinesForCheck = 98304;    //00000000.00000001.10000000.00000000
    }
    else if (Angle >= 180 && Angle < 270)
    {
       LinesForCheck = 384; //00000000.00000000.00000001.10000000
    }
    else if (Angle >= 270 && Angle <= 360)
    {
       // Sets the highest and lowest bits, selecting the top and left borders for 270..360.
       LinesForCheck = Integer.MIN_VALUE + 1;//10000000.00000000.00000000.00000001
    }
    else if (Angle < 0 || Angle > 360)
    {
      throw new IllegalArgumentException("Angle should be in range [0..360]");
    }
    
    //crossing with the top border
    if ( (LinesForCheck & -16777216) != 0)
    {
      // Top border: the horizontal offset is the vertical run up to UpYCoord times the tangent of
      // the angle from vertical. If the result passes the side limit, the ray leaves through a
      // side border instead, so the later groups are tried.
      if ( (LinesForCheck & Integer.MIN_VALUE) != 0) //270..360
      {
        // For 270..360 the ray leans left, so the offset is subtracted and must stay between
        // LeftXCoord and the start X.
        tempData = AdvMath.round((startPointY - UpYCoord)*AdvMath._TAN[360 - Angle]);//subtract angle from 360
        tempData = startPointX - tempData;
        //watch if collision on left border
        if (tempData >= LeftXCoord && tempData <= startPointX)
        {
          Coordinate_X = tempData;
          Coordinate_Y = UpYCoord;
          return;
        }
      }
      else if ( (LinesForCheck & 1 << 24) != 0) //0..90
      {
        tempData = AdvMath.round((startPointY - UpYCoord)*AdvMath._TAN[Angle]);
        tempData += startPointX;
        if (tempData <= RightXCoord)
        {
          Coordinate_X = tempData;
          Coordinate_Y = UpYCoord;
          return;
        }
      }
    }

    //crossing with the right border
    if ( (LinesForCheck & 16711680) != 0)
    {
      // Right border: the vertical offset is the horizontal run to RightXCoord times the tangent
      // of the angle from horizontal; a result above UpYCoord means the top border was the real
      // exit.
      if ( (LinesForCheck & 1 << 23) != 0) //0..90
      {
        tempData = AdvMath.round((RightXCoord - startPointX)*AdvMath._TAN[90 - Angle]);//subtract angle from 90
        tempData = startPointY - tempData;
        //watch if collision on top border
        if (tempData >= UpYCoord)
        {
          Coordinate_X = RightXCoord;
          Coordinate_Y = tempData;
          return;
        }
      }
      else if ( (LinesForCheck & 1 << 16) != 0) //90..180
      {
        tempData = AdvMath.round((RightXCoord - startPointX)*AdvMath._TAN[Angle - 90]);
        tempData += startPointY;
        if (tempData <= DownYCoord)
        {
          Coordinate_X = RightXCoord;
          Coordinate_Y = tempData;
          return;
        }
      }
    }

    //crossing with the down border
    if ( (LinesForCheck & 65280) != 0)
    {
      // Down border: the horizontal offset is the run down to DownYCoord times the tangent of the
      // angle from vertical, added for 90..180 and subtracted for 180..270; a result past the side
      // limit means the side border was reached first.
      if ( (LinesForCheck & 32768) != 0) //90..180
      {
        tempData = AdvMath.round((DownYCoord - startPointY)*AdvMath._TAN[180 - Angle]);
        tempData += startPointX;
        if (tempData <= RightXCoord)
        {
          Coordinate_X = tempData;
          Coordinate_Y = DownYCoord;
          return;
        }
      }
      else if ( (LinesForCheck & 256) != 0) //180..270
      {
        tempData = AdvMath.round((DownYCoord - startPointY) * AdvMath._TAN[Angle - 180]);
        tempData = startPointX - tempData;
        if (tempData >= LeftXCoord)
        {
          Coordinate_X = tempData;
          Coordinate_Y = DownYCoord;
          return;
        }
      }
    }

    //crossing with the left border
    if ( (LinesForCheck & 255) != 0)
    {
      // The left border is the last group, so it assigns without returning; if its check also
      // fails, the point keeps the coordinates it had before the call.
      if ( (LinesForCheck & 1 << 7) != 0) //180..270
      {
        tempData = AdvMath.round((startPointX - LeftXCoord)*AdvMath._TAN[270 - Angle]);//subtract angle from 270
        tempData += startPointY;
        //watch if collision on down border
        if (tempData <= DownYCoord)
        {
          Coordinate_X = LeftXCoord;
          Coordinate_Y = tempData;
        }
      }
      else if ( (LinesForCheck & 1) != 0) //270..360
      {
        tempData = AdvMath.round((startPointX - LeftXCoord)*AdvMath._TAN[Angle - 270]);
        tempData = startPointY - tempData;
        if (tempData >= UpYCoord)
        {
          Coordinate_X = LeftXCoord;
          Coordinate_Y = tempData;
        }
      }
    }
  }

  public void setToPosition(int position, int width)
  {
    // Row-major split: position 205 with width 100 gives Y 2 and X 5; width must be non-zero.
    Coordinate_Y = position/width;
    Coordinate_X = position % width;
  }

  @Override
  public int getFactoryIndex(){
    return factoryIndex;
  }

  @Override
  public void setFactoryIndex(int factoryIndex){
    this.factoryIndex = factoryIndex;
  }


  //=============== Direction related methods ============================
  //from 2d geometry
  /** Get geometric angle between two given points on Axis X and Y
   * @param fromX - first point
   * @param fromY
   * @param toX - second point
   * @param toY
   * @return - value of this angle in range [0..360)
   */
  public static int getDirection(int fromX, int fromY, int toX, int toY)
  {
    int direction;
    // Same-row and same-column pairs are answered directly, which also keeps the tangent division
    // below from dividing by zero.
    if (toY == fromY) //inline with x
    {
      direction = (toX > fromX)?90:270;
    } else
    if (toX == fromX)
    {
      direction = (toY > fromY)?180:0;
    }
    else
    {
      int ResultAngle;
      // from 0 to 360
      ResultAngle = -1;
      int KatetTemp1;
      int KatetTemp2;
      float TanA;
      // Otherwise each quadrant forms the tangent as the leg along the clockwise sweep over the
      // other leg and adds the quadrant's base angle; e.g. from (0,0) to (10,-10) is quadrant 0,
      // TanA = 10/10 = 1, and the result is the rounded AdvMath.atan(1) plus 0.
      int QuarterNum = getPointQuater(fromX, fromY, toX, toY);
      switch (QuarterNum)
      {
        case 2:  KatetTemp1 = fromX - toX;
                 KatetTemp2 = toY - fromY;
                 TanA = (float)KatetTemp1/KatetTemp2;
                 ResultAngle = AdvMath.round(AdvMath.atan(TanA)) + 180;
                 break;
        case 3:  KatetTemp1 = fromY - toY;
                 KatetTemp2 = fromX - toX;
                 TanA = (float)KatetTemp1/KatetTemp2;
                 ResultAngle = AdvMath.round(AdvMath.atan(TanA)) + 270;
                 break;
        case 1:  KatetTemp1 = toY - fromY;
                 KatetTemp2 = toX - fromX;
                 TanA = (float)KatetTemp1/KatetTemp2;
                 ResultAngle = AdvMath.round(AdvMath.atan(TanA)) + 90;
                 break;
        case 0:  KatetTemp1 = toX - fromX;
                 KatetTemp2 = fromY - toY;
                 TanA = (float)KatetTemp1/KatetTemp2;
                 ResultAngle = AdvMath.round(AdvMath.atan(TanA));
                 break;
      }

      direction = Geometry.angleToStandardRange(ResultAngle);
    }
    return direction;
  }


  /**
   * Detect in which quadrant the "point" is located
   * related to the coordinates developing from the "center"
   */
  public static int getPointQuater(int centerX, int centerY, int pointX, int pointY)
  {
      int QuarterNum;

      // Quadrants are numbered clockwise in screen coordinates: 0 up-right, 1 down-right, 2
      // down-left, 3 up-left. Points on an axis are folded in: right of the center on its row
      // gives 0, left gives 2, straight below gives 1, and straight above or equal to the center
      // gives 0.
      if (pointX > centerX)
      {
        if (pointY > centerY) //down right quater
        {
          QuarterNum = 1;
        } else
        if (pointY < centerY) //up right quater
        {
          QuarterNum = 0;
        } else //on the horizontal line through the center
        QuarterNum = 0;
      } else
      if (pointX < centerX)
      {
        if (pointY > centerY) //down left quater
        {
          QuarterNum = 2;
        } else
        if (pointY < centerY) //up left quater
        {
          QuarterNum = 3;
        } else //on the horizontal line through the center
          QuarterNum = 2;
      } else
      if (pointY > centerY) //x are equal
        QuarterNum = 1;
      else
          QuarterNum = 0;
    return  QuarterNum;
  }

  public void GetMiddlePointOfLength(int position1, int position2, int width)
  {
    // Each offset is split into row and column by the row width, and the midpoint is the truncated
    // average; e.g. positions 105 and 310 with width 100 are (5,1) and (10,3), giving (7,2).
    int position1Y = position1 / width;
    int position1X = position1 - (position1Y * width);
    
    int position2Y = position2 / width;
    int position2X = position2 - (position2Y * width);
    
    Coordinate_X = (position1X + position2X) / 2;
    Coordinate_Y = (position1Y + position2Y) / 2;
  }  
}
