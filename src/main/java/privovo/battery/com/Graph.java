/*
 * Draws a battery-level chart as a custom Android view: axes, a dashed grid with 0–100 percentage
 * labels on the left, then the supplied BatteryInfo samples as a white line over a faint area
 * filled with a tiled bitmap texture. The size fields w and h are written by onMeasure and
 * onSizeChanged and read by onDraw, so drawing relies on layout having run first. Callers pass a
 * sample list to update, which replaces the current list and requests a redraw. Each sample's x
 * position is scaled by its time since the first sample, and its y position by its level as a
 * percentage.
 */
package privovo.battery.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Graph extends View {
	
	private Context cont;
	
	private BitmapShader 	fill_shader;
	private Bitmap			fill_bm;
	
	private Paint	paint;
	private Paint	fill_paint;
	private Paint	text_paint;
	private Paint	line_paint;
	
	private int h;
	private int w;
	
	private float initX;
	private float initY;
	
	private int[] data = new int[] {
			85, 84, 81, 75, 70, 62, 61, 57, 64, 75, 89, 95, 81, 69	
	};
	
	/**
	 * Starts empty, so onDraw draws only the axes and grid until update supplies at least two
	 * samples.
	 */
	private ArrayList<BatteryInfo> info = new ArrayList<BatteryInfo>();

	private Path	graph = new Path();
	private Path	fill_path = new Path();
	private Path	level_path = new Path();
	
	private Bitmap bitmap;
	
	/**
	 * Recomputed at the start of every onDraw: the plot area is inset 10 px at the top, right and
	 * bottom and 20 px at the left, which leaves room for the labels drawn at x = 10.
	 */
	private float   graph_top;
	private float 	graph_bottom;
	private float 	graph_right;
	private float	graph_left;

	/**
	 * Constructor used when the view is inflated from XML. The fill paint tiles the bitmap with
	 * REPEAT in both directions so the texture covers an area of any size.
	 */
	public Graph(Context context, AttributeSet attrs) {
		super(context, attrs);
		cont = context;
		
		//инициализируем параметры paint
		paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        
        text_paint = new Paint();
        text_paint.setColor(Color.WHITE);
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(10);
        text_paint.setStrokeWidth(1);
        text_paint.setStyle(Style.STROKE);
        text_paint.setAntiAlias(true);
        
        line_paint = new Paint();
        line_paint.setColor(Color.GRAY);
        line_paint.setTextAlign(Paint.Align.CENTER);
        line_paint.setTextSize(10);
        line_paint.setStrokeWidth(0.5f);
        line_paint.setStyle(Style.STROKE);
        line_paint.setPathEffect(new DashPathEffect(new float[] {5,3, 2, 3}, 0));
        line_paint.setAntiAlias(true);
        
        fill_bm = BitmapFactory.decodeResource(cont.getResources(), R.drawable.metall_2);
        fill_shader = new BitmapShader(fill_bm, TileMode.REPEAT, TileMode.REPEAT);
        
        fill_paint = new Paint();
        fill_paint.setFilterBitmap(true);
        fill_paint.setColor(Color.WHITE);
        // An alpha of 70 out of 255 keeps the textured area faint under the line.
        fill_paint.setAlpha(70);
        fill_paint.setTextAlign(Paint.Align.CENTER);
        fill_paint.setStrokeWidth(2);
        fill_paint.setDither(true);
        fill_paint.setStyle(Style.FILL);
        fill_paint.setAntiAlias(true);
        fill_paint.setShader(fill_shader);
    }
	
	/**
	 * Same setup as the two-argument constructor, except that the dashed grid uses stroke width 0,
	 * which Android draws as a one-pixel hairline.
	 */
	public Graph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		cont = context;
		
		paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        
        text_paint = new Paint();
        text_paint.setColor(Color.WHITE);
        text_paint.setTextAlign(Paint.Align.CENTER);
        text_paint.setTextSize(10);
        text_paint.setStrokeWidth(1);
        text_paint.setStyle(Style.STROKE);
        text_paint.setAntiAlias(true);
        
        line_paint = new Paint();
        line_paint.setColor(Color.GRAY);
        line_paint.setTextAlign(Paint.Align.CENTER);
        line_paint.setTextSize(10);
        line_paint.setStrokeWidth(0f);
        line_paint.setStyle(Style.STROKE);
        line_paint.setPathEffect(new DashPathEffect(new float[] {5,3, 2, 3}, 0));
        line_paint.setAntiAlias(true);
        
        fill_bm = BitmapFactory.decodeResource(cont.getResources(), R.drawable.metall_2);
        fill_shader = new BitmapShader(fill_bm, TileMode.REPEAT, TileMode.REPEAT);
        
        fill_paint = new Paint();
        fill_paint.setFilterBitmap(true);
        fill_paint.setColor(Color.WHITE);
        fill_paint.setAlpha(70);
        fill_paint.setTextAlign(Paint.Align.CENTER);
        fill_paint.setStrokeWidth(2);
        fill_paint.setDither(true);
        fill_paint.setStyle(Style.FILL);
        fill_paint.setAntiAlias(true);
        fill_paint.setShader(fill_shader);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		super.onSizeChanged(w, h, oldw, oldh);
	
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// These are the measured sizes, which may differ from the final layout; onSizeChanged
		// overwrites w and h once the real size is known.
		w = MeasureSpec.getSize(widthMeasureSpec);
		h = MeasureSpec.getSize(heightMeasureSpec);
	}

	public void update(ArrayList<BatteryInfo> data) {
		// Keeps the caller's list object itself, so later changes to that list show up on the next
		// redraw.
		info = data;
		invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		graph_top = 10;
		graph_bottom = h-10;
		graph_left = 20;
		graph_right = w-10;
		
		canvas.drawLine(20, 10, 20, h - 10, paint);
		canvas.drawLine(20, h-10, w - 10, h - 10, paint);
		
		// Integer division spreads 10 rows over the plot height. For example, h = 220 gives 20, so
		// labels 0…100 sit at y = 210, 190 … 10; any remainder leaves the top grid line slightly
		// below graph_top.
		int interval_h = ((h - 20)/10);
		// Gives 20 columns, for example w = 430 gives 20 px per column starting at x = 20.
		int interval_w = ((w - 30)/20);
		
		for(int i = 0; i < 11; i++) {
			canvas.drawText(Integer.toString(10*i), 10, (h - 10) - interval_h*i, text_paint);
			if(i > 0) {
				canvas.drawLine(20, (h - 10) - interval_h*i, w - 10, (h - 10) - interval_h*i, line_paint);
			}
		}
		
		for(int i = 0; i < 21; i++) {
			if(i > 0) {
				canvas.drawLine(20 + interval_w*i, 10, 20 + interval_w*i, h - 10, line_paint);
			}
		}
		
		// At least two samples are needed so that there is a time span to scale the x positions
		// against.
		if(info.size()> 1){
			
			// Total elapsed time from the first to the last sample. A sample halfway through this
			// span lands at the horizontal midpoint of the plot.
			float time_x = info.get(info.size()-1).getTime() - info.get(0).getTime();
			float time_frame = 0;
			
			fill_path.reset();
			
			// Level maps linearly onto the plot height: with top 10 and bottom 210, a level of 50
			// gives 210 − 200/100·50 = 110.
			fill_path.moveTo(graph_left, 
			graph_bottom - (graph_bottom - graph_top)/100f*info.get(0).getBatteryLevel());
			
			for(int i = 1; i < info.size(); i++) {
				time_frame = info.get(i).getTime()-info.get(0).getTime();
				
				fill_path.lineTo(graph_left + time_frame/time_x*(graph_right - graph_left),
				graph_bottom - (graph_bottom - graph_top)/100f*info.get(i).getBatteryLevel());	
			}
			
			// After the last sample, the outline drops to the baseline, runs back to the left edge
			// and up to the top-left corner; close() then joins that corner to the first sample.
			time_frame = info.get(info.size() - 1).getTime() - info.get(0).getTime();
			fill_path.lineTo(graph_left + time_frame/time_x*(graph_right - graph_left), graph_bottom);
			
			fill_path.lineTo(graph_left, graph_bottom);
			
			fill_path.lineTo(graph_left, graph_top);
			
			fill_path.close();
			
			canvas.drawPath(fill_path, fill_paint);
			
			// The same points are stroked separately after the fill, so the white line is drawn on
			// top of the texture.
			graph.reset();
            graph.moveTo(graph_left, graph_bottom - (graph_bottom - graph_top)/100f*info.get(0).getBatteryLevel());
           
            for (int i=1;i<info.size();i++) {
            	
            	time_frame = info.get(i).getTime()-info.get(0).getTime();
            	
            	graph.lineTo(graph_left + time_frame/time_x*(graph_right - graph_left), 
            			graph_bottom - (graph_bottom - graph_top)/100f*info.get(i).getBatteryLevel());
            }
          

            
            canvas.drawPath(graph, paint);
            
		}
	}

	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		
		final int action = event.getAction();
		
		if(action == MotionEvent.ACTION_MOVE) {
			float curX = event.getX();
			float curY = event.getY();
			
		} else if(action == MotionEvent.ACTION_DOWN) {
			// Remembers where the press began.
			initX = event.getX();
			initY = event.getY();
		}
		invalidate();
		// Returning true consumes every event, so the view keeps receiving the rest of a gesture
		// after ACTION_DOWN.
		return true;
	}


}
