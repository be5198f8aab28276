/*
 * Shows a route's stops as numbered badges on a map and lets keys step through them. render
 * rebuilds the badge list: the start item is 1, each route shape from index 1 takes its index plus
 * one, and the end item comes last. The badge for currentStep is hidden and a focus marker is
 * placed there instead. handleEvent changes currentStep, hides only the matching badge, moves the
 * focus marker with setup and recentres the current route through navigateTo. Both methods rely on
 * nodes holding the badges in step order.
 */
package unnamed;

import java.util.Vector;

public final class StepIndicator extends BaseIconItem {
    StopListItem focusNode;
    private ItemState lastItem;
    private ItemState firstItem;
    private MapLayerData layerData;
    private int currentStep;//1 based index
    private Vector nodes = new Vector();
    private boolean active = true;
    private int prevKey;
    private int colorIndex;
    private int nextKey;

    public StepIndicator(TileView mapView,
            BundleLoader bundleLoader, WidgetFactory display3,
            NavigationScreen pnlBottom, NavigationController nav,
            MapLayerData layerData, int stopNum,
            ItemState startStopAlias, ItemState endStopAlias) {
        super(114, -1, 0, mapView, bundleLoader, display3, pnlBottom, nav);
        this.layerData = layerData;
        this.currentStep = stopNum;
        colorIndex = 2;
        // These two key codes are compared against event.action in handleEvent.
        nextKey = 55;
        prevKey = 54;
        firstItem = startStopAlias;
        lastItem = endStopAlias;
    }
    
    //adds a numbered marker per stop and focuses the current one
    public final void render(TileRequest pc) {        
        CountBadge ci;
        nodes.removeAllElements();
        // Without layer data no markers are added and nodes is left empty.
        if (layerData==null) return;
        if (firstItem!=null) {
            ErrorRecord tp=PoiUtil.toLocation(firstItem);
            int x=tp.errorCode, y=tp.errorSubcode;
            ci = new CountBadge(x, y, 1, host);
            pc.addMarker(ci);
            nodes.addElement(ci);
            if (currentStep == 1) {
                ci.setVisible(false);
            	focusNode=new StopListItem(x, y, currentStep, -1, "", firstItem, false, host);
                pc.tileX =x;
                pc.tileY=y;
            }
        }
        // Shape 0 gets no badge of its own, and shape k supplies the point for badge k+1. With
        // four shapes, for example, the badges run 1 (start), 2 to 4, and 5 (end).
        for (int k = 1; k < layerData.getShapeCount(); k++) {
            RouteShape shape = layerData.getShape(k);
            if (shape !=null && shape.coords.length>0 && shape.getPoint(0)!=null) {
                int x = shape.getPoint(0).getX(0) ;
                int y = shape.getPoint(0).getY(0);
                ci = new CountBadge(x,y, k + 1, host);
                pc.addMarker(ci);
                nodes.addElement(ci);
                if (k == (currentStep-1)) {
                    ci.setVisible(false);
                    String stopAlias = "";
                    if (shape.getPoint(0).getName()!= null)
                        stopAlias = shape.getPoint(0).getName();
                    // The road class comes from the shape before this one: for currentStep 3 the
                    // badge comes from shape 2 and the road class from shape 1.
                    byte roadtype =layerData.getShape(currentStep - 2).roadClass;
                    focusNode=new StopListItem(x, y, currentStep, roadtype, stopAlias, null, false, host);
                    pc.tileX=x;
                    pc.tileY=y;
                }
            }
        }
        if (lastItem!=null) {
            ErrorRecord tp=PoiUtil.toLocation(lastItem);
            int x=tp.errorCode, y=tp.errorSubcode;
            ci = new CountBadge(x,y, layerData.getShapeCount()+ 1, host);
            pc.addMarker(ci);
            nodes.addElement(ci);
            if (currentStep == (layerData.getShapeCount()+1)) {
                ci.setVisible(false);
                focusNode =new StopListItem(x, y, currentStep, -1, "", lastItem, true, host);                
                pc.tileX=x;
                pc.tileY=y;
            }
        }
        if (focusNode!=null){
          pc.addMarker(focusNode);
        }
        pc.addMarker(new RouteRenderer(layerData, style, host));
        // Interactivity follows whether the layer numbered by colorIndex, 2 here, is visible.
        pc.interactive =host.isLayerVisible(colorIndex);
    }
    public final void execute() {
    }

    //steps to the previous or next stop and moves the focus marker there
    public final boolean handleEvent(ActionEvent event) {
        if (!active) {
            return false;
        }
        // Only events with value 2 or 8 are considered. The step changes only on 8, while 2 on a
        // step key is consumed with no change.
        if (event.value!= 2 && event.value!= 8) {
            return false;
        }
            boolean n = false;
        int x = 0;
        int y = 0;
        // nextKey lowers currentStep and prevKey raises it. At step 1 and at the last badge
        // respectively, the key is consumed with no change.
        if (event.action == nextKey || event.action== nextKey) {
                if (currentStep==1) return true;
                if (event.value == 8) {
                    currentStep--;
                    n = true;
                } else {
                   return true;
                }
        } else if (event.action == prevKey || event.action== prevKey) {
                if (currentStep==nodes.size()) return true;
                if (event.value == 8) {
                    currentStep++;
                    n = true;
                } else {
                   return true;
                }
        }
        if (focusNode!= null && n) {
                // Example: five badges with currentStep moved from 3 to 4 leaves index 3 hidden
                // and indices 0, 1, 2 and 4 shown.
                for (int i = 0; i < nodes.size(); i++) {
                    CountBadge ci = (CountBadge)(nodes.elementAt(i));
                    ci.setVisible(!(i == (currentStep-1)));
                }
                // Each branch repeats render's placement for the new step, using the start item,
                // the end item, or the first point of shape currentStep-1 with the road class of
                // the shape before it. It then recentres the current route on that point.
                if ((currentStep)==1) {
                    if (firstItem!=null) {
                    	ErrorRecord tp=PoiUtil.toLocation(firstItem);
                        x=tp.errorCode;
                        y=tp.errorSubcode;
                        focusNode.setup(x, y, currentStep, -1, "", firstItem, false);
                        TileRequest innerok=style.getCurrentRoute();
                        innerok.tileX=x;
                        innerok.tileY=y;
                        style.navigateTo(innerok);
                    }
                } else if (lastItem!=null && (currentStep)==nodes.size()) {
                    if (lastItem!=null) {
                    	ErrorRecord tp=PoiUtil.toLocation(lastItem);
                        x=tp.errorCode;
                        y=tp.errorSubcode;                            
                        focusNode.setup( x, y, currentStep, -1, "", lastItem, true);
                        TileRequest innerok=style.getCurrentRoute();
                        innerok.tileX=x;
                        innerok.tileY=y;
                        style.navigateTo(innerok);
                    }
                } else {
                    RouteShape shape = layerData.getShape(currentStep - 1);
                    RouteShape prevShape = layerData.getShape(currentStep - 2);
                    if (shape.coords.length>0){
                        String stopAlias = shape.getPoint(0).getName();
                        x = shape.getPoint(0).getX(0) ;
                        y = shape.getPoint(0).getY(0);
                        byte roadtype = prevShape.roadClass;
                        focusNode.setup( x, y, currentStep, roadtype, stopAlias, null, false);
                        TileRequest innerok=style.getCurrentRoute();
                        innerok.tileX=x;
                        innerok.tileY=y;
                        style.navigateTo(innerok);
                    }
                }
            }
        // Reaches false only when the action matched neither step key.
        if (n) return true;
        return false;
    }
}
