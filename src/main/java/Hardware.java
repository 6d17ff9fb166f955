//  This interface provides access to the system-simulator resources.  It is of interest
//  to only the people writing operating systems.


interface Hardware extends PrimaryStore {

}
