/*
 * Draws the temperature widget at MainActivity's temperature position and spins it around its
 * vertical axis. Each onDraw posts a runnable that, 10 ms later, adds 20 degrees and invalidates.
 * That invalidate brings the next onDraw, so the spin keeps itself going as long as the view is
 * drawn. The views and offsets are static, so the latest instance sets them for all.
 */
package norteza.weather.report.temperature.forecast;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RotatingTemperatureView extends View
{
	int angle;
	
	private Camera camera;
    private Matrix matrix;
    
    Handler handler;
    
    static View spinnerView;
    
    static LinearLayout spinnerLayout;
    
    static float offsetX;
    static float offsetY;
    
    static TextView temperatureText;
    	
	public RotatingTemperatureView(Context context)
	{ 
		this(context, null, 0); 
	}

	public RotatingTemperatureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		spinnerView = inflater.inflate(R.layout.temp_layout, null);
		
		// Laid out by hand as a square of the dimension's pixel size, since the inflated layout
		// has no parent to measure it.
		spinnerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		int size = context.getResources().getDimensionPixelSize(R.dimen.lin_temp);
		
		spinnerView.layout(0, 0, size, size);
		
		spinnerLayout = spinnerView.findViewById(R.id.lin_temp);
		
		temperatureText = spinnerView.findViewById(R.id.t_temperature);
												
		offsetX = MainActivity.tempPosX;
		offsetY = MainActivity.tempPosY;
		
		camera = new Camera();
		
		matrix = new Matrix();
		
        handler = new Handler();
	}
	
	private Runnable spinRunnable = new Runnable()
	{		
	    public void run()
	    {
	        angle += 20;
	        
	        invalidate();
	    }
	};
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.save();
		    
	    canvas.translate(offsetX, offsetY);
				
	    // Camera does the actual 3D transformation
	    camera.save();
	    
	    camera.rotate(0, angle, 0);
	    
	    camera.getMatrix(matrix);
	    
	    // The camera rotates around the origin, so the matrix first shifts the widget's center
	    // there and afterwards shifts it back. A 200 px wide widget moves by −100 before the
	    // rotation and +100 after it.
	    matrix.preTranslate(-spinnerLayout.getWidth() / 2, -spinnerLayout.getHeight() / 2);
	    matrix.postTranslate(spinnerLayout.getWidth() / 2, spinnerLayout.getHeight() / 2);    
	    
	    canvas.concat(matrix);   
	    
	    spinnerLayout.draw(canvas);
	    
	    camera.restore();
	    
	    canvas.restore();
		
		handler.postDelayed(spinRunnable, 10);
	}
}
