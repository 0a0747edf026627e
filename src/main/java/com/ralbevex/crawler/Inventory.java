package com.ralbevex.crawler;

/**
 * The inventory keeps track of all of the resources we publish during the crawl.
 * 
 */
public interface Inventory
{
    /**
     * Add a resource to the inventory.
     * 
     * @param webResource - The resource to add.
     */
    public void addToInventory(WebResource webResource);

    /**
     * Adds a registered resource to the controller's queue.
     * 
     * @param controller - The controller of the crawler.
     */
    public void addRegisteredUrlToController(Controller controller);

    /**
     * Persists the inventory.
     */
    public void save();
}
