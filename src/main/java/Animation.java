import javax.microedition.lcdui.Graphics;

/**
 * Plays one object's frame sequences from the MapData tables on a time line: tick moves between
 * prevTarget and target, the start and end times of the current frame.
 */
public final class Animation
{
    private int			frameIndex,		//current frame of sequence
                        frameCount,		//number of frames in sequence
                        dataIndex,		//identifier of this object in map data
                        sequenceIndex,	//current sequence being played
                        target,			//time position marking end of current frame
                        prevTarget,		//time position marking end of last frame (0 if no last frame)
                        tick,			//current time position
                        direction,		//time-progression direction on the time line (+1 => forward, -1 => backward)
                        flags,			//modifiers applied to drawing ops (1 => vertical flip, 2 => horizontal flip, 4 => swap axes)
                        totalLength,	//total time length of animation's current sequence
                        offsetX,		//offset of drawing x position from default position
                        offsetY;		//offset of drawing y position from default position

    private int[]		frameDurations; //frame timings for current sequence
    private boolean		looping; //whether/not to continuously loop animation

    private int scale; //selects which of a tile's images is drawn
    
    public static int[]			bounds = new int[6]; //storage for caller of computeBounds()
    
    private static short[][]		scratch = new short[1][3]; //scratch entry (tile index, x, y)
    private static Graphics		graphics; //setup so that drawFrame() can be reused both for drawing 2D frames and determining sprite bounds

    public Animation()
    {
        this(0, 0);
    }
    
public Animation(int objectIndex, int ignored)
{
	dataIndex = objectIndex;
    
	scale = 1000;
}
    
/**
 * Keeps the current looping setting and flags and restarts the sequence from its first frame.
 */
public final void playSequence(int seqIndex)
{
    startSequence(seqIndex, looping, flags);
}
    
public final void playSequence(int seqIndex, boolean loop)
{
    startSequence(seqIndex, loop, flags);
}
    
/**
 * The sequence needs at least one frame, because seekFrame reads frameDurations[0]. Durations
 * {100, 50, 150} give totalLength 300.
 */
public final void startSequence(int seqIndex, boolean doLoop, int flags)
{
    sequenceIndex = seqIndex;
    
    frameDurations = MapData.objectTimes[dataIndex][sequenceIndex];
        
    frameCount = frameDurations.length;
        
    totalLength = 0;
    
    //sum frame durations into total length
    for(int i = 0; i < frameCount; i++) totalLength += frameDurations[i];
        
    looping = doLoop;
        
    // Rewinds to the first frame with tick 0, so a new sequence always starts playing forward.
    setDirection(1);
        
    this.flags = flags;
}
    
public final void setFlags(int flags)
{
	this.flags = flags;
}
    
/**
 * Returns true only on the call where a non-looping sequence reaches its end. A zero delta or a
 * finished sequence returns false. The loop lets one large delta cross several frames.
 */
public final boolean advance(int deltaTime)
{
    boolean retVal = false;
        
    if(!isAtEnd() && deltaTime != 0)
    {
        //advance time position of animation
        tick += (direction * deltaTime);
            
        //while timer has passed the end of current frame...
        while(direction > 0 && tick >= target || direction < 0 && tick <= target)
        {
            if(frameIndex == (direction > 0 ? frameCount - 1 : 0))
            {
                if(looping)
                {
                    // Wraps by one full length: with totalLength 300, tick 320 moving forward
                    // becomes 20. Then target resets to the first frame's end, and the loop goes
                    // on if tick is still past it.
                    tick -= (direction * totalLength);
                        
                    //seek to first frame if looping
                    seekFrame(direction);
                }
                else
                {
                    // Clamping here makes tick equal target. Moving forward, the last frame's
                    // target sums to totalLength; moving backward, frame 0's target falls to 0.
                    // That keeps isAtEnd true afterwards.
                    tick = direction > 0 ? totalLength : 0;
                    //dont loop (stay at last frame if not looping)
                    
                    retVal = true;
                    break;
                }
            }
            else
            {
                //advance to next frame
                frameIndex += direction;

                //set time position marking end of last frame
                prevTarget = target;

                //set time position marking end of current frame
                target += (direction * frameDurations[frameIndex]);
            }
        }
    }
        
    return retVal; //has reached end
}

/**
 * x and y are added only for this draw and then removed, so offsetX and offsetY keep their own
 * values. graphics is set only while drawFrame runs.
 */
public final void paint(Graphics g, int x, int y)
{
    offsetX += x;
    offsetY += y;
        
    graphics = g;
        
    drawFrame(0);
        
    graphics = null;
        
    offsetX -= x;
    offsetY -= y;
}
    
/**
 * Fills bounds as min x, min y, max x, max y, width, height. Starting at MAX_VALUE and MIN_VALUE
 * lets the first tile set every edge. A frame with no tiles leaves these start values in place.
 */
public final void computeBounds()
{
    bounds[0] = Integer.MAX_VALUE;
    bounds[1] = Integer.MAX_VALUE;
    bounds[2] = Integer.MIN_VALUE;
    bounds[3] = Integer.MIN_VALUE;
        
    drawFrame(2);
        
    bounds[4] = bounds[2] - bounds[0];
    bounds[5] = bounds[3] - bounds[1];
}
    
public final void resetFrame()
{
    setDirection(direction);
}
    
public final void finish()
{
    setDirection(-1 * direction);
        
    int temp = prevTarget;
        
    prevTarget = target;
    target = temp;
        
    direction = -direction;
}
    
/**
 * Shows frame number frame of the current sequence, going forward, with tick at the start of that
 * frame; frame must be below the sequence's frame count.
 */
public final void setFrame(int frame)
{
    setDirection(1);
    while(frameIndex < frame) target += frameDurations[++frameIndex];
    prevTarget = tick = target - frameDurations[frameIndex];
}
    
/**
 * A looping animation never counts as ended.
 */
public final boolean isAtEnd()
{
    return !looping //not looping...
 && frameIndex == (direction > 0 ? frameCount - 1 : 0) //and current frame is last frame according to direction
 && tick == target; //and reached end of frame
}
    
public final int getTotalLength()
{
	return totalLength;
}
    
/**
 * drawMode 0 draws the current frame, 1 does nothing, and any other value only grows bounds. The
 * outer loop runs once, and scratch holds one entry with zero offset.
 */
private void drawFrame(int drawMode)
{
    int
    	sectionIndex; //index of the current frame's section in map data

    short
    	tileIndex;

    for(int part = 0; part >= 0; part--)
    {
        sectionIndex = MapData.objectPositions[dataIndex][sequenceIndex][frameIndex];
            
        for(int section = (MapData.subIndexCounts[dataIndex][sectionIndex] - 1); section >= 0; section--)
        {
            tileIndex = MapData.groupKeys[dataIndex][sectionIndex][section];
                
            scratch[0][0] = tileIndex;
            scratch[0][1] = (short) 0;
            scratch[0][2] = (short) 0;
                
            for(int i = 0; i < scratch.length; i++)
            {
                tileIndex = scratch[i][0];
 
                int packed = MapData.groupValues[dataIndex][sectionIndex][section];
                
                // The high 16 bits hold x with its sign kept by the arithmetic shift, and the low
                // 16 bits hold y as a signed short. 0x0003FFFE gives x 3 and y -2.
                int px = 0 + (packed >> 16) + (int)scratch[i][1];  //horizontal pixel offset
                int py = 0 + ((short)packed) + (int)scratch[i][2]; //vertical pixel offset
                    
                packed = MapData.getPacked(tileIndex);
                    
                // Width is unsigned in the high half and height in the low half.
                int w = packed >>> 16; //width (in pixels)
                int h = packed & 0xFFFF; //height (in pixels)
                    
                // Mirrors around the origin: px 3 with w 10 becomes -13, so the tile still covers
                // 10 pixels, now from -13 to -3. Flips are applied before the axis swap.
                if((flags & 2) != 0) px = -(px + w);
                if((flags & 1) != 0) py = -(py + h);
                if((flags & 4) != 0) {int t = px; px = py; py = t; t = w; w = h; h = t;}

                //adjust starting point of drawing operation
                px += offsetX;
                py += offsetY;
                    
                switch(drawMode)
                {
                case 0: //draw tiles
                    if(MapData.isTile(tileIndex))
                    {
                        TileImages tileImages = MapData.getEntryAt(tileIndex);
                        byte tileFlags = MapData.getFlags(tileIndex);

                        //combine this animation's flip flags with the tile's own transform
                        int transform = tileFlags ^ (flags & 4 | flags << (tileFlags >> 2) & 2 | flags >> (tileFlags >> 2) & 1);

                        //find the image belonging to this animation's palette
                        int imageSlot = -1;
                        // One of the images must carry this animation's scale; otherwise
                        // imageSlot stays -1 and the draw call indexes -1.
                        for(int n = 0; n < tileImages.channels.length; n++)
                        {
                            if(tileImages.scales[n] == scale)
                            {
                                imageSlot = n;
                                break;
                            }
                        }

                        tileImages.channels[imageSlot].drawRegionAt(graphics, px, py, Graphics.TOP | Graphics.LEFT, transform);
                    }
                    else
                    {
                        int color = MapData.sectionColors[tileIndex - 870]; //solid fill color (-1 => nothing drawn)
                        if(color != -1)
                        {
                            graphics.setColor(color);
                            graphics.fillRect(px, py, w, h);
                        }
                    }
                    break;
                        
                case 1: break;
                    
                default: //compute rect of sprite on-screen
                    // Each tile's rectangle widens the running box, so the result covers every
                    // tile of the frame.
                    bounds[0] = (px		< bounds[0]		? px		: bounds[0]); //x1
                    bounds[2] = (px + w	< bounds[2]	? bounds[2]	: px + w); //x2
                    bounds[1] = (py		< bounds[1]		? py		: bounds[1]); //y1
                    bounds[3] = (py + h	< bounds[3]	? bounds[3]	: py + h); //y2
                    break;
                }
            }
        }
    }
}
    
/**
 * Moves to the starting end for the given direction and puts tick at the start of that frame: 0
 * going forward, totalLength going backward.
 */
private void setDirection(int direction)
{
    seekFrame(direction);
        
    tick = prevTarget;
        
    this.direction = direction;
}
    
/**
 * Any value other than 1 is treated as backward.
 */
private void seekFrame(int direction)
{
    if(direction == 1)
    {
        frameIndex = 0; //set current frame to first frame in sequence
            
        prevTarget = 0; //set last frame time position marking last frame to 0
            
        //init time to end length of first frame
        target = frameDurations[0];
    }
    else //direction is "backward"
    {
        frameIndex = frameCount - 1; //set current frame to last frame in sequence
            
        prevTarget = totalLength; //set last frame time position marking second to last frame to total length of animation
            
        //init time to end length of last frame (totalLength - last frame)
        target = totalLength - frameDurations[frameCount - 1];
    }
}
    

}
