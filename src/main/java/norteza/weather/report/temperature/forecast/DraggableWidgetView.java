/*
 * Draws three inflated widgets (temperature, pressure, humidity) on a full-screen canvas and lets
 * the user drag each one with a finger. The constructor reads absolute positions from MainActivity
 * and keeps them in the start fields. It then turns the pressure and humidity positions into
 * offsets from the widget drawn before, because onDraw applies its translations one after another.
 * On a press, onTouchEvent picks a widget. On each move it shifts that widget and takes the same
 * step off the next widget's offset, so the widgets after it stay put. Views, texts and offsets
 * are static, so the latest instance built sets what every instance draws and drags.
 */
package norteza.weather.report.temperature.forecast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class DraggableWidgetView extends View
{
	/**
	 * Widget hit by the last press: 1 temperature, 2 pressure, 3 humidity, 4 none of them; moves
	 * act only on 1 to 3.
	 */
	private int dragTarget;
	
	Rect tempBounds;
	Rect pressureBounds;
	Rect humidityBounds;
	
	private final int mode;	
	
	static View tempLayout;
	static View pressureLayout;
	static View humidityLayout;
	
	static LinearLayout tempContainer;
	static LinearLayout pressureContainer;
	static LinearLayout humidityContainer;		
	
	static TextView tempText;
	static TextView tempLabel;
	static TextView pressureText;
	static TextView humidityText;
	
	static float tempOffsetX;
	static float tempOffsetY;
	
	static float pressureDeltaX;
	static float pressureDeltaY;
	
	static float humidityDeltaX;
	static float humidityDeltaY;
	
	int savedSlot1 = -1;
	int savedSlot2 = -1;
	int savedSlot3 = -1;
	int savedSlot4 = -1;
	int savedSlot5 = -1;
	int savedSlot6 = -1;
	
	private int marginX = 10;
	private int marginY = 10;
	
	/**
	 * Class initialization copies the offsets while they are still 0. The constructor overwrites
	 * these with absolute positions, and moves keep them absolute, which the press hit test for
	 * pressure and humidity relies on.
	 */
	static float startTempX = tempOffsetX;
	static float startTempY = tempOffsetY;
	
	static float startPressureX = pressureDeltaX;
	static float startPressureY = pressureDeltaY;
	
	static float startHumidityX = humidityDeltaX;
	static float startHumidityY = humidityDeltaY;
		
	NumberFormat integerFormat;
	NumberFormat percentFormat;
	NumberFormat decimalFormat;
	
	public DraggableWidgetView(Context context)
	{ 
		this(context, null, 0); 
	}
		
	public DraggableWidgetView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		mode = 1;		
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		tempLayout = inflater.inflate(R.layout.temp_layout, null);
		
		// Measured and laid out by hand because the inflated layout has no parent. The widget
		// becomes a square whose side is the dimension's pixel size; without this the containers
		// would have no size to draw or hit.
		tempLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		int size = context.getResources().getDimensionPixelSize(R.dimen.lin_temp);
		
		tempLayout.layout(0, 0, size, size);
		
		humidityLayout = inflater.inflate(R.layout.hum_layout, null);
		
		humidityLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		size = context.getResources().getDimensionPixelSize(R.dimen.lin_hum);
		
		humidityLayout.layout(0, 0, size, size);
		
		pressureLayout = inflater.inflate(R.layout.bar_layout, null);
		
		pressureLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		size = context.getResources().getDimensionPixelSize(R.dimen.lin_bar);
		
		pressureLayout.layout(0, 0, size, size);
		
		tempContainer = tempLayout.findViewById(R.id.lin_temp);
		pressureContainer = pressureLayout.findViewById(R.id.lin_barometer);
		humidityContainer = humidityLayout.findViewById(R.id.lin_humidity);
		
		tempText = tempLayout.findViewById(R.id.t_temperature);
		tempLabel = tempLayout.findViewById(R.id.t_temp_text);
		pressureText = pressureLayout.findViewById(R.id.t_barometer);
		humidityText = humidityLayout.findViewById(R.id.t_humidity);
		
		integerFormat = NumberFormat.getInstance(Locale.getDefault());
		integerFormat.setMaximumFractionDigits(0);
		integerFormat.setMinimumFractionDigits(0);
		
		percentFormat = NumberFormat.getPercentInstance(Locale.getDefault());
		percentFormat.setMaximumFractionDigits(0);
		percentFormat.setMinimumFractionDigits(0);
		
		decimalFormat = NumberFormat.getInstance(Locale.getDefault());
		decimalFormat.setMaximumFractionDigits(1);
		decimalFormat.setMinimumFractionDigits(1);
		
		tempOffsetX = MainActivity.tempPosX;
		tempOffsetY = MainActivity.tempPosY;
		
		pressureDeltaX = MainActivity.pressurePosX;
		pressureDeltaY = MainActivity.pressurePosY;
		
		humidityDeltaX = MainActivity.humidityPosX;
		humidityDeltaY = MainActivity.humidityPosY;
		
		startTempX = tempOffsetX;
		startTempY = tempOffsetY;
		
		startPressureX = pressureDeltaX;
		startPressureY = pressureDeltaY;
		
		startHumidityX = humidityDeltaX;
		startHumidityY = humidityDeltaY;
		
		// onDraw translates cumulatively, so each widget keeps its offset from the previous one
		humidityDeltaX = humidityDeltaX - pressureDeltaX;
		humidityDeltaY = humidityDeltaY - pressureDeltaY;
		
		// Pressure is made relative only after humidity has subtracted pressure's absolute value.
		// Example: temperature (100, 200), pressure (150, 260) and humidity (300, 400) give
		// pressure offset (50, 60) and humidity offset (150, 140).
		pressureDeltaX = pressureDeltaX - tempOffsetX;
		pressureDeltaY = pressureDeltaY - tempOffsetY;
		}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		canvas.save();
		
		// Texts are copied from MainActivity on every draw, so new values appear at the next
		// redraw.
		tempText.setText(MainActivity.temperatureText);
		
		humidityText.setText(MainActivity.humidityText);
		
		pressureText.setText(MainActivity.pressureText);
		
		canvas.translate(tempOffsetX, tempOffsetY);
				
	    tempContainer.draw(canvas);
		
		// Translations add up: pressure lands at temperature plus its offset, and humidity at the
		// sum of all three, e.g. 100 + 50 + 150 = 300, its absolute x.
		canvas.translate(pressureDeltaX, pressureDeltaY);
		    
		pressureContainer.draw(canvas);
		
		canvas.translate(humidityDeltaX, humidityDeltaY);
		
		humidityContainer.draw(canvas);
		
		canvas.restore();
	}	
	
	private float lastTouchX;
    private float lastTouchY;
    
	private float totalDx;
    private float totalDy;
    
	@Override	
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
	    
	    float x = 0;
	    float y = 0;
	    
	    switch (action)
	    {
	        case MotionEvent.ACTION_DOWN:
	        	
	        	// Hit rects are rebuilt on each press. getHitRect gives each container's box
	        	// inside its own layout, and offsetTo keeps that size but moves the box to the
	        	// widget's absolute screen position.
	        	tempBounds = new Rect();
	        	pressureBounds = new Rect();
	        	humidityBounds = new Rect();
	        	
	        	tempContainer.getHitRect(tempBounds);
	        	pressureContainer.getHitRect(pressureBounds);
	        	humidityContainer.getHitRect(humidityBounds);
	        	
	        	tempBounds.offsetTo((int) tempOffsetX, (int) tempOffsetY);
	        	pressureBounds.offsetTo((int) startPressureX, (int) startPressureY);
	        	humidityBounds.offsetTo((int) startHumidityX, (int) startHumidityY);
	        		        	
	        	// Tested in the order temperature, pressure, humidity, so where widgets overlap
	        	// the earlier one wins.
	        	if (tempBounds.contains((int)event.getX(), (int)event.getY()))
	    	    {
	        		dragTarget = 1;        		
	    	    
	    	    } else if (pressureBounds.contains((int)event.getX(), (int)event.getY()))
	    	    {
	    	    	dragTarget = 2;
	    	    
	    	    } else if (humidityBounds.contains((int)event.getX(), (int)event.getY()))
	    	    {
	    	    	dragTarget = 3;
	    	    
	    	    } else
	    	    {
	    	    	dragTarget = 4;
	    	    }
	        	
	        	// Remember where we started (for dragging)
		        lastTouchX = event.getX();
		        lastTouchY = event.getY();
		        
		        break;
	        
	        case MotionEvent.ACTION_MOVE:
	        	
	        	x = event.getX();
	        	y = event.getY();
	        	
	        	// Calculate the distance moved
	        	float dx = x - lastTouchX;
	        	float dy = y - lastTouchY;
	        	
	        	totalDx += dx;
	        	totalDy += dy;
	    		
	    		// Temperature moves and pressure's relative offset loses the same step, so
	    		// pressure, and humidity drawn after it, stay in place. Example: 5 px right takes
	    		// temperature x from 100 to 105 and pressure offset from 50 to 45, keeping
	    		// pressure at 150.
	    		if (dragTarget == 1)
		        {	    			
	    			tempOffsetX += dx;
	    			tempOffsetY += dy;
	    			
	    			pressureDeltaX -= dx;
	    			pressureDeltaY -= dy;
		        
		        	startTempX += dx;
			    	startTempY += dy;
		        }
	    		
	    		// The same idea one level down: humidity's offset absorbs the step. Humidity is
	    		// drawn last, so moving it needs no correction.
	    		if (dragTarget == 2)
		        {
	    			pressureDeltaX += dx;
		        	pressureDeltaY += dy;
		        	
		        	humidityDeltaX -= dx;
		        	humidityDeltaY -= dy;
		        	
		        	startPressureX += dx;
		        	startPressureY += dy;
		        }
	    		
	    		if (dragTarget == 3)
		        {
		        	humidityDeltaX += dx;
		        	humidityDeltaY += dy;
		        	
		        	startHumidityX += dx;
		        	startHumidityY += dy;
		        }
	    		
	    		lastTouchX = x;
	    		lastTouchY = y;
	    		
	    		invalidate();
				
				break;
	        
	       case MotionEvent.ACTION_CANCEL:
	            break;
	    }	

	    // Returning true for every event, including a press on empty space, keeps the rest of the
	    // gesture coming to this view.
	    return true;
	}
}
