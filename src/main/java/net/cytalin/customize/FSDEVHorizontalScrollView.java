package net.cytalin.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.cytalin.customize.Listener.FSDEVHorizontalScrollViewListener;

/**
 * View para navegação horizontal
 * Possui a capacidade de interpertar os toques dos dedos 
 * e verificar o pixel onde a tela está posicionada
 * Dessa forma ele salva onde o dedo começou a se mover e quando solto ele salva onde o dedo foi removido
 * ao verificar a diferença entre as duas posições ele calcula se o usuário deu um swipe na tela
 * caso tenha acontecido, o View joga a tela suavemente para a posicao correta, 
 * fazendo com que mude o item exibido, sem a necessidade do fling, mas com o mesmo funcionamento
 */
public class FSDEVHorizontalScrollView extends HorizontalScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener{
	/**
	 * A swipe changes page once the finger travels more than itemWidth / 10. On a 1080 px wide
	 * screen that is 108 px.
	 */
	private static final int SWIPE_PAGE_ON_FACTOR = 10;
	private static final int SWIPE_MIN_DISTANCE = 300;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    
    /**
     * Gesture Detector VIew
     */
    private GestureDetector gestureDetector;

    /**
     * Quantidade total de itens que possuem no Scroller 
     */
    private int scrollTo = 0, maxItem = 0, activeItem = 0;

    /**
     * Largura do item
     */
    private int itemWidth;

    /**
     * Controlador da ultima posicao x do scroller
     */
    private float prevScrollX = 0, currentScrollX;

    /**
     * Escuta do precionamento
     */
    private boolean start = true;

    /**
     * Callback para mapear alteracoes
     */
    private FSDEVHorizontalScrollViewListener listener;
    
    /**
     * Habilita ou desabilita o fling swipe para troca de posicionamento
     */
    private boolean flingDisable = true;
    

    /**
     * Nova ScrollView Horizontal
     * @param context
     */
    public FSDEVHorizontalScrollView(Context context) {
        super(context);

        this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each item is one screen wide, so item n starts at scroll x = n * itemWidth.
        itemWidth = wm.getDefaultDisplay().getWidth();
    }
    
    /**
     * Nova ScrollView Horizontal
     * @param context
     * @param attrs
     */
    public FSDEVHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        itemWidth = wm.getDefaultDisplay().getWidth();
    }
    
    /**
     * Nova ScrollView Horizontal
     * @param context
     * @param attrs
     * @param defStyle
     */
    public FSDEVHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        itemWidth = wm.getDefaultDisplay().getWidth();
    }
    
    /**
     * Define as propriedades iniciais do Scroller
     */
    public void setup() {
    	// The first child must be a LinearLayout. Call this after its children are added, because
    	// items added later are neither resized nor counted in maxItem.
    	final LinearLayout mContent = (LinearLayout) getChildAt(0);
    	
    	final int numItens = mContent.getChildCount();
    	
    	for(int i=0; i < numItens; i++) 
    		mContent.getChildAt(i).getLayoutParams().width = itemWidth;
    	this.maxItem = numItens;
    	
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
    }
    
    /**
     * Move a scroll horizontal para uma determinada posicao
     * @param POS Posição do item
     */
    public void setPosition(int POS) {
    	this.activeItem = POS;
        // For example, POS 2 with itemWidth 1080 scrolls to x = 2160. POS is not clamped to
        // 0..maxItem-1.
        this.scrollTo = itemWidth * POS;
        this.smoothScrollTo(scrollTo, 0);
        
        if(this.listener != null)
        	this.listener.onSelectedItem(POS);
    }
    
    /**
     * Retorna a posicao onde o scroller esta
     * @return
     */
    public int getPosition() {
    	return this.activeItem;
    }
    
    /**
     * Listener para toques na tela
     */
	public boolean onTouch(View view, MotionEvent event) {
		// The detector only consumes an event through onFling when fling is enabled. In that case
		// the manual paging below is skipped.
		if (gestureDetector.onTouchEvent(event)) 
      	  return true;

        // The detector has already seen this event and not consumed it.
        Boolean returnValue = false;
        
        int action = event.getAction();
        int x = (int) event.getRawX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A tap with no MOVE is measured from here, not from the last gesture's start.
                prevScrollX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // The start point is taken again on the first MOVE. It uses raw screen x, so the
                // content scrolling under the finger does not shift it.
                if (start == true) {
                    prevScrollX = x;
                    start = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Here I set the end position of the swipe and based on the result I increase or decrease the views and I change the page.
                start = true;
                currentScrollX = x;
                int minFactor = itemWidth/SWIPE_PAGE_ON_FACTOR;
                // A finger moving left means next item, capped at maxItem-1. For example, prev 600
                // and current 450 on a 1080 px screen gives 150 > 108, so activeItem goes up by
                // one.
                if (prevScrollX - currentScrollX > minFactor) {
                    if (activeItem < maxItem-1) 
                    	activeItem += 1;
                    
                } else if (currentScrollX - prevScrollX > minFactor) {
                    if (activeItem > 0)
                    	activeItem -= 1;
                }
                // This snaps back to a page boundary even when the move was too short to change
                // item. The listener is told on every UP, even if the item is unchanged.
                this.scrollTo = activeItem * itemWidth;
                this.smoothScrollTo(scrollTo, 0);
                returnValue = true;
                
                if(this.listener != null)
                	this.listener.onSelectedItem(activeItem);
                break;
        }   

		return returnValue;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// flingDisable starts true, so by default paging is decided only in the ACTION_UP branch
		// of onTouch.
		if(this.flingDisable)
			return false;
        if (e1 == null || e2 == null) 
      	  return false;
        
        float ptx1 = e1.getX();
        float ptx2 = e2.getX();

        boolean answer = false;
        if (ptx1 - ptx2 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
      	  if (activeItem < maxItem-1) activeItem += 1;
      	  
      	  answer = true;
        } else if (ptx2 - ptx1 > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
      	  if (activeItem > 0) activeItem -= 1;
      	  
      	  answer = true;
        }
        
        this.scrollTo = activeItem * itemWidth;
        this.smoothScrollTo(0, scrollTo);

        return answer;
	}

	@Override public void onLongPress(MotionEvent e) { }

	@Override 
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override	public void onShowPress(MotionEvent e) { }

	@Override public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    
    /**
     * Define escuta para alteracoes entre os scrolls
     * @param listener
     */
    public void setOnScrollListener(FSDEVHorizontalScrollViewListener listener) {
    	this.listener = listener;
    }
}
