/*
 * Represents a straight line by coefficients a, b and c, and fits one through a set of points by
 * least squares. Only points whose paired distance reaches the average distance take part in the
 * fit.
 */
package com.garvofen.decoder.common.geometry;

public class PreciseLine{

    public float a;
    public float b;
    public float c;
    
    public void set( float a, float b ,float c )
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }    
        
    /**
     * PointSet and distances are parallel arrays read up to Size entries; Size must be nonzero
     * because it divides the summed distances.
     */
    public void build( FlexiblePoint[] PointSet,int[] distances,int Size )
    {   
        int SumX=0,SumY=0,SumXSQR=0,SumYSQR=0,SumXY=0;    
        int TotalLength=0;
        for(int Step=1;Step<Size;Step++){
            TotalLength += distances[Step];
        }
        int Average = TotalLength/Size;
        

        
        // only points whose distance is at least the average take part in the fit
        for(int Step=0;Step<Size;Step++){
            if( distances[Step] >= Average ){
                int coordx = PointSet[Step].Coordinate_X;
                int coordy = PointSet[Step].Coordinate_Y;
                SumX+=coordx;
                SumY+=coordy;
                SumXSQR+=coordx*coordx;
                SumYSQR+=coordy*coordy;
                SumXY+=coordx*coordy;
            }
        }

        // Solves the least-squares normal equations for a*x + b*y + 1 = 0: b is found by
        // eliminating a, then a is back-substituted from the first equation.
        float Temp = (float)SumXY/SumXSQR;
        b = -SumY+SumX*Temp;
        b = b/(-SumXY*Temp+SumYSQR);
        a = (-SumX-b*SumXY)/SumXSQR;
        
        // normalize the coefficients
        float length = (float)Math.sqrt( (double)(a*a+b*b) );
        // Dividing by the length of (a, b) rewrites a*x + b*y + 1 = 0 with a unit normal, so c
        // becomes 1/length. For example, a=3 and b=4 give a=0.6, b=0.8 and c=0.2.
        c = 1/length;
        a *= c;
        b *= c;

    }
    
    
}
